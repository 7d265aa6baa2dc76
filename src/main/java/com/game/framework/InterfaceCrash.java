/*
 * The calls a crash-report plugin takes: set the user's identifier, record breadcrumbs, report a
 * caught exception as message and text, and answer version and feature-support queries.
 */
package com.game.framework;

/**
 * 崩溃插件接口：融合平台通过它调用崩溃上报插件。
 */
public interface InterfaceCrash {
    public void setUserIdentifier(String identifier);

    public void leaveBreadcrumb(String breadcrumb);

    public void reportException(String message, String exception);

    public String getPluginVersion();

    public String getSDKVersion();

    public boolean isFunctionSupported(String functionName);
}
