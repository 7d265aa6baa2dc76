/*
 * Tests the rebind screen against GameHost's running game and stub server: getting a code and its
 * countdown, verifying the old phone and reaching the new-phone view with a key, the input and
 * network errors, and going back. Each test drives views by resource name through game.find. It
 * waits with Game.runUntil for replies that come later, and reads results from toasts, the account
 * manager helper and console output. sendCode is the shared start for tests that need a valid
 * code.
 */
package com.bp.sdkplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bp.sdkplatform.widget.BPProgressDialog;
import com.exam.example.Game;
import com.exam.example.GameHost;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TYUpdatePhoneVerifyPwdViewTest extends GameHost {

    private void type(String field, String text) {
        // Only sets the text. No listener is clicked.
        game.<EditText>find(field).setText(text);
    }

    /** Taps the button and waits for the toast it brings. */
    private String tap(String button) throws InterruptedException {
        // Counted before the click, so the wait is for a toast this tap brings. If none comes
        // within 5 s, the older latest toast is returned and the assertion shows it.
        final int toasts = ShadowToast.shownToastCount();
        game.<View>find(button).performClick();
        Game.runUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in and has a code sent to the account's phone; returns the code. */
    private String sendCode() throws InterruptedException {
        login();
        // The number must pass the 11-digit phone check for the code to be sent.
        type("et_ty_updatephone_username", "13800138000");
        assertEquals("验证码已发送", tap("btn_verifyoldphone_get_verifycode"));
        // The code is the first "verify code" digits found in the console text.
        Matcher code = Pattern.compile("verify code (\\d+)").matcher(console());
        assertTrue(code.find());
        return code.group(1);
    }

    @Test
    public void getCodeStartsTheCountdown() throws Exception {
        sendCode();
        Button button = game.find("btn_verifyoldphone_get_verifycode");
        // Both 89 and 90 are accepted because a second may tick between the send and this read.
        assertTrue(button.getText().toString().matches("(89|90)秒后重新获取"));
        // idleFor moves the looper clock 10 s at once, with no real wait. After 90 s in all, the
        // label returns to its idle text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(button.getText().toString().matches("(79|80)秒后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void verifyShowsLoadingThenViewFourWithTheKey() throws Exception {
        type("et_verifyoldphone_verifycode_input", sendCode());
        game.<View>find("btn_updatephone_verify_oldphone").performClick();
        // The loading dialog appears on the click itself, before any reply, so it is the latest
        // dialog here.
        BPProgressDialog loading = (BPProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("验证中...", ((TextView) loading.findViewById(
                game.getResources().getIdentifier("id_tv_loadingmsg", "id", game.getPackageName()))).getText());

        // The server's reply switches the helper to slot 4 and gives that view its key.
        Game.runUntil(() -> TYAccManagerViewsHelper.getDisplayedChild() == 4);
        assertEquals(4, TYAccManagerViewsHelper.getDisplayedChild());
        assertNotNull(((TYUpdatePhoneVerifyPhoneView) TYAccManagerViewsHelper.getView(4)).getKey());
        assertEquals("验证成功，请绑定新手机", ShadowToast.getTextOfLatestToast());
        // The dialog may close after the switch, so it is waited for separately.
        Game.runUntil(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
    }

    @Test
    public void getCodeErrors() throws Exception {
        // With the phone box empty, the error comes before any request.
        assertEquals("请输入手机号", tap("btn_verifyoldphone_get_verifycode"));
        // Ten digits, one short of the eleven the phone format needs.
        type("et_ty_updatephone_username", "1380013800");
        assertEquals("手机号码不正确", tap("btn_verifyoldphone_get_verifycode"));

        sendCode();
        // A new screen asks the server again for the same phone within the minute.
        Game.GameActivity again = Robolectric.buildActivity(Game.GameActivity.class).setup().get();
        // game is switched so that type and tap use the new activity's views. The helper also
        // holds the new screen's views, because its init reset them.
        game = again;
        type("et_ty_updatephone_username", "13800138000");
        assertEquals("提交过于频繁，请稍后再试", tap("btn_verifyoldphone_get_verifycode"));
    }

    @Test
    public void verifyErrors() throws Exception {
        type("et_ty_updatephone_username", "13800138000");
        // An empty code box fails before any request.
        assertEquals("请输入验证码", tap("btn_updatephone_verify_oldphone"));

        sendCode();
        type("et_verifyoldphone_verifycode_input", "0");
        assertEquals("验证码错误或已过期", tap("btn_updatephone_verify_oldphone"));

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, checkNetWorkStatus is false, so the message comes without a
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("网络不可用，请检查网络设置", tap("btn_updatephone_verify_oldphone"));
        // None of these errors leaves slot 3.
        assertEquals(3, TYAccManagerViewsHelper.getDisplayedChild());
    }

    @Test
    public void backHidesTheKeyboardAndShowsThePreviousView() throws Exception {
        // Fills the phone box, as the screen does when it opens with a known number.
        game.rebind.initUserNameEdtTxt("13800138000");
        assertEquals("13800138000", game.<EditText>find("et_ty_updatephone_username").getText().toString());
        InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
        game.rebind.showKeyBoard();
        // The soft keyboard appears later, so the test waits for it.
        Game.runUntil(() -> shadowOf(imm).isSoftInputVisible());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Showing 4 and then 3 with history pushes 4, so back should return to it.
        TYAccManagerViewsHelper.setDisplayedChild(4, false);
        TYAccManagerViewsHelper.setDisplayedChild(3, true);
        game.<View>find("ty_iv_left_btn").performClick();
        // Checked right after the click, without waiting, so back hides the keyboard at once.
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals(4, TYAccManagerViewsHelper.getDisplayedChild());
        assertEquals(View.VISIBLE, TYAccManagerViewsHelper.getView(4).getVisibility());
    }
}
