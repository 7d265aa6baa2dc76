/*
 * The user plugin's operations: version and id queries, the signed-in user's id and state, a
 * feature check by name, starting a login and switching debug output.
 */
package com.game.framework;

/**
 * 用户插件接口：融合平台通过它调用各渠道的用户插件，结果经UserWrapper.onActionResult返回给游戏。
 */
public interface InterfaceUser {
    public String getPluginVersion();

    public String getSDKVersion();

    public String getPluginId();

    public String getUserID();

    public boolean isLogined();

    public boolean isSupportFunction(String functionName);

    public void login();

    public void setDebugMode(boolean bDebug);
}
