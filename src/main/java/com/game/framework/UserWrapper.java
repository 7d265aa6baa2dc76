/*
 * Passes user-plugin results to the single listener the game registers, and runs the login check.
 * getAccessToken posts the given parameters to loginCheckUrl on a new thread, reads the reply as
 * text, and hands it, or the failure, to the listener on the main thread.
 */
package com.game.framework;

import android.content.Context;

import com.bp.sdkplatform.util.HttpUtil;
import com.game.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * 用户插件的结果与登录验证：结果交给游戏注册的监听，登录验证请求发往游戏的登录验证服务器
 * （地址为framework.properties中的loginCheckUrl）。
 */
public class UserWrapper {
    /**
     * 游戏接收用户插件结果的监听
     */
    public interface UserActionListener {
        public void onActionResult(int code, String msg);
    }

    /**
     * Only one listener is kept, so a later setActionListener replaces the earlier one.
     */
    private static UserActionListener sListener = null;

    /**
     * 游戏启动时注册
     */
    public static void setActionListener(UserActionListener listener) {
        sListener = listener;
    }

    /**
     * adapter is not used. Results are dropped while no listener is set.
     */
    public static void onActionResult(Object adapter, int code, String msg) {
        if (sListener != null) {
            sListener.onActionResult(code, msg);
        }
    }

    /**
     * 在后台线程把参数POST到登录验证服务器，结果在主线程回调
     */
    public static void getAccessToken(Context context, final Hashtable<String, String> params,
            final SdkHttpListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Any failure ends in onError: a missing loginCheckUrl (a null URL), a timeout
                    // or an error status. Exactly one of onResponse and onError runs per request.
                    final String response = HttpUtil.read2String(HttpUtil.sendPostRequest(
                            PluginHelper.SETTINGS.getProperty("loginCheckUrl"), params, null)
                            .getInputStream());
                    PluginWrapper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (Exception e) {
                    PluginHelper.LogE("UserWrapper", "getAccessToken", e);
                    PluginWrapper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            }
        }.start();
    }
}
