/*
 * Lifecycle events a plugin can receive by registering with PluginWrapper.setActivityCallback.
 * PluginWrapper forwards only onDestroy.
 */
package com.game.framework;

import android.content.Intent;

/**
 * 游戏Activity生命周期回调，经PluginWrapper转给插件。
 */
public interface IActivityCallback {
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onResume();

    public void onPause();

    public void onNewIntent(Intent intent);

    public void onStop();

    public void onDestroy();

    public void onRestart();
}
