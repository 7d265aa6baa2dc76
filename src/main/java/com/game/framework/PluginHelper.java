/*
 * Gives plugins their settings and logging. framework.properties is read once, at class load, into
 * SETTINGS for the debug flag and UserWrapper's loginCheckUrl. plugin_params.properties is read
 * afresh on each getParamsInfo call. Orientation comes from the activity stored in PluginWrapper,
 * so PluginWrapper.init must run before getApplicationOrientation.
 */
package com.game.framework;

import android.content.res.Configuration;
import android.util.Log;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * 插件参数、调试开关、屏幕方向与日志。参数在plugin_params.properties，设置在framework.properties。
 */
public class PluginHelper {
    /** framework.properties */
    static final Properties SETTINGS = loadSettings("framework.properties");

    /**
     * 读取随主代码发布的设置文件
     */
    private static Properties loadSettings(String name) {
        // A missing or unreadable file is logged and leaves the settings empty, so every lookup on
        // them gives null instead of failing.
        Properties settings = new Properties();
        try {
            InputStream in = PluginHelper.class.getResourceAsStream("/" + name);
            settings.load(in);
            in.close();
        } catch (Exception e) {
            Log.e("PluginHelper", "cannot read " + name, e);
        }
        return settings;
    }

    /**
     * 插件参数信息
     */
    public static Hashtable<String, String> getParamsInfo() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        Properties settings = loadSettings("plugin_params.properties");
        for (String key : settings.stringPropertyNames()) {
            params.put(key, settings.getProperty(key));
        }
        return params;
    }

    public static boolean getDebugModeStatus() {
        // Only the exact text true turns debug on. A missing key, or True, is off, and then LogD
        // prints nothing.
        return "true".equals(SETTINGS.getProperty("debugMode"));
    }

    /**
     * 游戏Activity当前的屏幕方向："landscape"或"portrait"
     */
    public static String getApplicationOrientation() {
        int orientation = PluginWrapper.getContext().getResources().getConfiguration().orientation;
        // Any value but landscape, including undefined, reads as portrait.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    public static void LogD(String tag, String msg) {
        if (getDebugModeStatus()) {
            Log.d(tag, msg);
        }
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
