/*
 * Holds the game activity and one lifecycle callback in static fields, so plugins can reach the
 * context, post work to the main thread and hear onDestroy. The game calls init at start and
 * onDestroy when it ends.
 */
package com.game.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 插件与游戏Activity之间的桥：游戏启动时交给它Activity，并把onDestroy转给它。
 */
public class PluginWrapper {
    private static Context sContext = null;
    private static IActivityCallback sActivityCallback = null;

    /**
     * 游戏启动时调用
     */
    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 把任务投递到主线程执行
     */
    public static void runOnMainThread(Runnable r) {
        // A new Handler on the main looper each time, so it works from any thread. The runnable
        // always runs later, never inline.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        sActivityCallback = callback;
    }

    /**
     * 游戏Activity的onDestroy中调用
     */
    public static void onDestroy() {
        if (sActivityCallback != null) {
            sActivityCallback.onDestroy();
        }
    }
}
