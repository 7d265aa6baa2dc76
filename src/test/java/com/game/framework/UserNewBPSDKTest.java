/*
 * Runs the user plugin of a game started by GameHost against BPPlatformEntry and StubServer. It
 * checks what reaches the SDK (orientation, log flag, pendant place, uploaded role) and what the
 * game hears back as "code message" entries in game.heard. Sign-in goes to account 10001 unless
 * bp.account says otherwise, and the token check goes to the server's /check. Entry 0 of
 * game.heard is always the init result GameHost waits for, so later results are read from index 1
 * on.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.util.DisplayMetrics;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.HttpUtil;
import com.exam.example.Game;
import com.exam.example.GameHost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserNewBPSDKTest extends GameHost {
    /**
     * The same singleton the plugin drives, so its public fields show what the plugin told it.
     */
    private final BPPlatformEntry bp = BPPlatformEntry.getInstance();

    /** The game's answer to an access-token check of the wrapper's own. */
    private String checkAccessToken() throws InterruptedException {
        // A one-element array lets the anonymous listener hand its text back. Both callbacks write
        // the same "code msg" form, so callers compare a single string.
        final String[] heard = new String[1];
        NewBPSDKWrapper.getInstance().getAccessToken(new ILoginCallback() {
            public void onSuccessed(int code, String msg) {
                heard[0] = code + " " + msg;
            }

            public void onFailed(int code, String msg) {
                heard[0] = code + " " + msg;
            }
        });
        Game.runUntil(() -> heard[0] != null);
        return heard[0];
    }

    @Test
    public void initHandsTheSdkTheParamsAndOrientation() {
        assertEquals("0 init success", game.heard.get(0));
        assertEquals(1, bp.screenOrientation);
        assertTrue(bp.showLog);
    }

    @Test
    public void loginChecksTheTokenWithTheServer() throws Exception {
        login();
        // Entry 1 is the login result: code 2 with the nickname that /check returns as ext for
        // account 10001.
        assertEquals("2 玩家一号", game.heard.get(1));
        assertEquals("NewBPSDK_10001", game.user.getUserID());
    }

    @Test
    public void loginErrors() throws Exception {
        login();
        // Another device signs the account in, so the token the game holds is no longer live.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "user");
        params.put("operation", "login");
        params.put("uid", "10001");
        // StubServer keeps one token per uid and a login replaces it, so this direct post without
        // a token is enough to end the game's token.
        HttpUtil.read2String(HttpUtil.sendPostRequest(BPConstant.BP_PATH_LOGIN, params, null).getInputStream());
        // /check answers fail with error 20003; the wrapper reports it as code 5 and the game's
        // user is signed out as well.
        assertEquals("5 error_no=20003error=uid or token not valid", checkAccessToken());
        assertFalse(game.user.isLogined());

        server.stop();
        // With the server stopped the check cannot connect, and code 5 then carries a fixed error
        // text.
        assertEquals("5 getAccessToken onError", checkAccessToken());

        // An empty bp.account makes BPLogin report a cancel, heard as code 6. The property is
        // cleared in finally so later tests sign in as 10001 again.
        System.setProperty("bp.account", "");
        try {
            game.user.login();
            Game.runUntil(() -> game.heard.size() > 2);
            assertEquals("6 login cancel", game.heard.get(2));
        } finally {
            System.clearProperty("bp.account");
        }
    }

    @Test
    public void logoutOfASignedInAccountRemovesThePendant() throws Exception {
        login();
        // The wrapper's own showToolBar shows the pendant only while an account is signed in, so
        // login comes first.
        NewBPSDKWrapper.getInstance().showToolBar();
        assertTrue(bp.pendantShown);

        game.user.logout();
        Game.runUntil(() -> game.heard.size() > 2);
        assertEquals("7 logout success by 1", game.heard.get(2));
        assertFalse(game.user.isLogined());
        assertFalse(bp.pendantShown);
    }

    @Test
    public void logoutWithNoAccountLeavesThePendant() throws Exception {
        game.user.showToolBar(1);
        game.user.logout();
        Game.runUntil(() -> game.heard.size() > 1);
        // With nobody signed in, the logout code is 0 and the pendant shown by showToolBar(1)
        // stays up.
        assertEquals("7 logout success by 0", game.heard.get(1));
        assertTrue(bp.pendantShown);
    }

    @Test
    public void toolBarShowsAtThePlaceAndGoesWithTheActivity() throws Exception {
        DisplayMetrics dm = game.getResources().getDisplayMetrics();
        // Place 4 puts the pendant at the full screen width and half the height, taken from the
        // activity's display metrics.
        game.user.showToolBar(4);
        Game.runUntil(() -> bp.pendantShown);
        assertEquals(dm.widthPixels, bp.pendantX);
        assertEquals(dm.heightPixels / 2, bp.pendantY);
        game.user.hideToolBar();
        Game.runUntil(() -> !bp.pendantShown);
        assertFalse(bp.pendantShown);

        NewBPSDKWrapper.getInstance().showToolBar();
        assertFalse("not logged in", bp.pendantShown);
        login();
        NewBPSDKWrapper.getInstance().showToolBar();
        assertTrue(bp.pendantShown);
        controller.pause().stop().destroy();
        assertFalse(bp.pendantShown);
    }

    @Test
    public void roleIsUploadedForDataTypes2To4Only() throws Exception {
        login();
        String role = "\"zoneId\":\"1\",\"zoneName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"英雄\","
                + "\"roleLevel\":\"10\",\"balance\":\"5\",\"partyName\":\"帮\",\"vipLevel\":\"3\"";
        game.user.submitLoginGameRole(new JSONObject("{\"dataType\":\"1\"," + role
                + ",\"roleCTime\":\"1700000000\",\"roleLevelMTime\":\"1700000100\"}"));
        game.user.submitLoginGameRole(new JSONObject("{\"dataType\":\"2\"," + role + "}"));
        game.user.submitLoginGameRole(new JSONObject("{\"dataType\":\"3\"," + role.replace("r1", "r2")
                + ",\"roleCTime\":\"1700000000\",\"roleLevelMTime\":\"1700000100\"}"));
        // Role uploads run on their own threads, so the test waits for the server's printed line.
        Game.runUntil(() -> console().contains("role of"));

        // 15 is the length of "role of 10001: ", so what follows is the role JSON the server
        // stored.
        String uploaded = console().substring(console().indexOf("role of 10001: ") + 15).trim();
        JSONObject got = new JSONObject(uploaded);
        assertEquals("r2", got.getString("roleId"));
        assertEquals("帮", got.getString("partyName"));
        assertEquals("1700000100", got.getString("roleLevelMTime"));
        assertEquals(1, console().split("role of").length - 1);
    }

    @Test
    public void deviceIdAndQQGroupGoThroughTheSdk() {
        // The SDK reads ANDROID_ID from secure settings, so the value written here decides
        // getDeviceId.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", game.user.getDeviceId());
        assertTrue(game.user.joinQQGroup("key9"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getData().toString().endsWith("key9"));
    }

    @Test
    public void pluginFacts() {
        assertEquals("2.2.0_3.1.9", game.user.getPluginVersion());
        assertEquals("3.1.9", game.user.getSDKVersion());
        assertEquals("379", game.user.getPluginId());
        assertTrue(game.user.isSupportFunction("submitLoginGameRole"));
        assertFalse(game.user.isSupportFunction("pay"));
    }
}
