/*
 * Posts every toast through one Handler bound to the main looper, so any thread may ask and the
 * toast appears when the main thread runs the post.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows its toasts on the main thread, whichever thread asks. */
public class BPToast {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void makeText(Context context, int resId) {
        // The string resource is read at once, on the caller's thread. Only the show is posted.
        makeText(context, context.getString(resId));
    }

    public static void makeText(final Context context, final String text) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
