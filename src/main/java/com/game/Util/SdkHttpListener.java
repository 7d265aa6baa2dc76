/*
 * Receives an HTTP call's result: onResponse with the body text, or onError when the call failed.
 * UserWrapper calls both on the main thread.
 */
package com.game.Util;

/**
 * 网络请求结果回调。
 */
public interface SdkHttpListener {
    public void onResponse(String response);

    public void onError();
}
