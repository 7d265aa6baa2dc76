/*
 * Checks BPProgressDialog on a plain activity: centred, cancelable, showing its message in
 * id_tv_loadingmsg, with loadingImageView animating after the focus callback until dismiss clears
 * it.
 */
package com.bp.sdkplatform.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BPProgressDialogTest {
    @Test
    public void centredCancelableLoadingDialogSpinsWhileFocused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BPProgressDialog dialog = new BPProgressDialog(activity).setMessage("加载中...");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(Gravity.CENTER, dialog.getWindow().getAttributes().gravity);
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("加载中...", ((TextView) dialog.findViewById(id(activity, "id_tv_loadingmsg"))).getText());

        ImageView image = dialog.findViewById(id(activity, "loadingImageView"));
        // The focus callback is called directly, and the animation is checked right after it.
        dialog.onWindowFocusChanged(true);
        assertNotNull(image.getAnimation());
        dialog.dismiss();
        assertNull(image.getAnimation());
    }

    private static int id(Activity activity, String name) {
        // Looks the id up by name in the activity's package. 0 means no such id.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
