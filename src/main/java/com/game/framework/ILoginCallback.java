/*
 * Reports the outcome of an init or login step as a code and a message, with one method for
 * success and one for failure.
 */
package com.game.framework;

/**
 * 初始化、登录结果回调。
 */
public interface ILoginCallback {
    public void onSuccessed(int code, String msg);

    public void onFailed(int code, String msg);
}
