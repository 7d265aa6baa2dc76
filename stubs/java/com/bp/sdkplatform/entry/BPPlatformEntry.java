/*
 * Stand-in for the BP account SDK's entry: a sign-in service's client, not rebuilt here. It has
 * only the members the plugins call. Its sign-in has no screen: it signs in the account named by
 * the system property bp.account (default 10001, one of stubs/server/accounts.txt), and an empty
 * bp.account stands for the user closing the sign-in screen. Sign-in, sign-out and role upload go
 * to the server stand-in (stubs/server) at BPConstant.BP_PATH_LOGIN.
 */
package com.bp.sdkplatform.entry;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.listener.BPLogoutListener;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BPPlatformEntry {
    private static final String TAG = "BPPlatformEntry";
    private static BPPlatformEntry sInstance = null;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BPLogoutListener mLogoutListener = null;
    private String mUid = "";
    private String mToken = "";
    private String mNickName = "";

    /** What the SDK was told and shows, kept for whoever looks. */
    public int screenOrientation = -1;
    public boolean showLog = false;
    public boolean pendantShown = false;
    public int pendantX = 0;
    public int pendantY = 0;

    public static synchronized BPPlatformEntry getInstance() {
        if (sInstance == null) {
            sInstance = new BPPlatformEntry();
        }
        return sInstance;
    }

    /** Starts with no account signed in. */
    public void BPSDKInit(Context context, BPInitDidFinishListener listener) {
        Log.d(TAG, "BPSDKInit");
        setLogin("", "", "");
        listener.callback(0);
    }

    public void BPSetOnLogoutListener(BPLogoutListener listener) {
        mLogoutListener = listener;
    }

    public void BPSetScreenOrientation(int orientation) {
        Log.d(TAG, "BPSetScreenOrientation(" + orientation + ")");
        screenOrientation = orientation;
    }

    public void BPSetLog(boolean show) {
        Log.d(TAG, "BPSetLog(" + show + ")");
        showLog = show;
    }

    public void BPLogin(Context context, final BPLoginListener listener) {
        final String account = System.getProperty("bp.account", "10001");
        if (account.isEmpty()) {
            mMainHandler.post(new Runnable() {
                public void run() {
                    listener.onCanceled();
                }
            });
            return;
        }
        new Thread() {
            public void run() {
                int notify = 1;
                try {
                    JSONObject ret = post("login", account, "");
                    if (ret.optInt("result", -1) == 0) {
                        setLogin(ret.getString("uid"), ret.getString("token"), ret.optString("nickname"));
                        notify = 0;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "BPLogin", e);
                }
                final int result = notify;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.finishLogin(result);
                    }
                });
            }
        }.start();
    }

    /** Signs out; the logout listener hears 1 when an account was signed out, else 0. */
    public void BPLogout(Context context) {
        final String uid = mUid;
        final String token = mToken;
        setLogin("", "", "");
        if (!uid.isEmpty()) {
            new Thread() {
                public void run() {
                    try {
                        post("logout", uid, token);
                    } catch (Exception e) {
                        Log.e(TAG, "BPLogout", e);
                    }
                }
            }.start();
        }
        if (mLogoutListener != null) {
            mLogoutListener.callback(uid.isEmpty() ? 0 : 1);
        }
    }

    public String BPGetUid() {
        return mUid;
    }

    public String BPGetToken() {
        return mToken;
    }

    public String BPGetNickName() {
        return mNickName;
    }

    public void BPShowPendant(Context context) {
        BPShowPendant(context, pendantX, pendantY);
    }

    public void BPShowPendant(Context context, int x, int y) {
        Log.d(TAG, "BPShowPendant at (" + x + ", " + y + ")");
        pendantShown = true;
        pendantX = x;
        pendantY = y;
    }

    public void BPDestroyPendant(Context context) {
        Log.d(TAG, "BPDestroyPendant");
        pendantShown = false;
    }

    public void BPUploadRoleInfo(String serverId, String serverName, String roleId, String roleName,
            String roleLevel, String balance, String partyName, String vipLevel, long roleCTime,
            long roleLevelMTime) {
        final Map<String, String> role = new HashMap<String, String>();
        role.put("zoneId", serverId);
        role.put("zoneName", serverName);
        role.put("roleId", roleId);
        role.put("roleName", roleName);
        role.put("roleLevel", roleLevel);
        role.put("balance", balance);
        role.put("partyName", partyName);
        role.put("vipLevel", vipLevel);
        role.put("roleCTime", String.valueOf(roleCTime));
        role.put("roleLevelMTime", String.valueOf(roleLevelMTime));
        final String uid = mUid;
        final String token = mToken;
        new Thread() {
            public void run() {
                try {
                    post("uploadRole", uid, token, role);
                } catch (Exception e) {
                    Log.e(TAG, "BPUploadRoleInfo", e);
                }
            }
        }.start();
    }

    public String BPGetDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean BPJoinQQGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void setLogin(String uid, String token, String nickName) {
        mUid = uid;
        mToken = token;
        mNickName = nickName;
        BPUserInfo.getInstance().setLoginInfo(uid, token);
    }

    private JSONObject post(String operation, String uid, String token) throws Exception {
        return post(operation, uid, token, new HashMap<String, String>());
    }

    private JSONObject post(String operation, String uid, String token, Map<String, String> params)
            throws Exception {
        params.put("action", "user");
        params.put("operation", operation);
        params.put("uid", uid);
        params.put("token", token);
        return new JSONObject(HttpUtil.read2String(
                HttpUtil.sendPostRequest(BPConstant.BP_PATH_LOGIN, params, null).getInputStream()));
    }
}
