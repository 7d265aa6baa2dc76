/*
 * Adapts the InterfaceCrash plugin calls onto the static CrashReport API. Each public method logs
 * its call through PluginHelper and then either forwards to CrashReport or only logs. The
 * constructor reads the debug flag and the plugin parameters from PluginHelper, and keeps mContext
 * for the scene-tag and user-data calls. The version getters return fixed strings, and
 * isFunctionSupported answers by reflection over public method names.
 */
package com.game.framework;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class CrashBugly implements InterfaceCrash {
    private static final String LOG_TAG = "CrashBugly";
    /** 插件编号 */
    private static final String PLUGIN_ID = "445";
    /** 插件版本 */
    private static final String PLUGIN_VERSION = "2.0.0_2.2.2";
    /** SDK版本，bugly：2.2.2 */
    private static final String SDK_VERSION = "2.2.2";

    // /////////////////////////////////////Adapter接口定义部分///////////////////
    private Context mContext = null;
    private InterfaceCrash mAdapter = null;
    private boolean mDebug = false;

    public CrashBugly(Context context) {
        mContext = context;
        mAdapter = this;
        // The debug flag is read once here, so later changes in PluginHelper are not seen.
        mDebug = PluginHelper.getDebugModeStatus();
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }

    /*********************************
     * 以下方法用于日志打印 可直接在业务代码中使用
     **************************************************/

    /**
     * Log.e类错误信息
     */
    protected void LogE(String msg, Exception e) {
        // A null exception selects the overload without a stack trace.
        if (e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    /**
     * 输出类似Log.d的日志
     */
    protected void LogD(String msg) {
        // A failure inside debug logging is reported through LogE rather than thrown to the
        // caller.
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /*****************************************************************************************/
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // cpInfo must be non-null, since toString is called on it.
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    
    @Override
    public void setUserIdentifier(String identifier) {
        LogD("setUserIdentifier(" + identifier + ") invoked!");
        CrashReport.setUserId(identifier);
    }

    @Override
    public void leaveBreadcrumb(String breadcrumb) {
        LogD("leaveBreadcrumb(" + breadcrumb + ") invoked!");
    }

    @Override
    public void reportException(String message, String exception) {
        LogD("reportException(" + message + "," + exception + ") invoked!");
        // Only the exception text becomes the Throwable's message; message is logged but not sent.
        CrashReport.postCatchedException(new Throwable(exception));
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return PLUGIN_VERSION;
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return SDK_VERSION;
    }

    @Override
    public boolean isFunctionSupported(String functionName) {
        LogD("isFunctionSupported(" + functionName + ")invoked!");
        boolean ret = false;
        // getMethods lists public methods, inherited ones included, so names such as toString also
        // answer true. Overloads match by name alone.
        Method[] methods = CrashBugly.class.getMethods();
        for (int i = 0; i < methods.length; ++i) {
            if (methods[i].getName().equals(functionName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * 把游戏自定义信息上传到服务器中，以便在crash的异常信息提供更多的信息。
     */
    public void setUserSceneTag(String tag) {
        LogD("setUserSceneTag(" + tag + ") invoked!");
        // The tag must parse as an integer: "12" becomes 12, while "abc" makes Integer.valueOf
        // throw NumberFormatException.
        CrashReport.setUserSceneTag(mContext, Integer.valueOf(tag));
    }

    public void setUserSceneTag(JSONObject jsonData) {
        LogD("setUserSceneTag(" + jsonData + ") invoked!");
        // Each key is sent with its value read through optString, so {"level":5} is stored as
        // level -> "5".
        Iterator<String> iter = jsonData.keys();
        while (iter.hasNext()) {
          String key = iter.next();
          CrashReport.putUserData(mContext, key, jsonData.optString(key));
        } 
    }

    /**
     * Each test method triggers the library's test crash of the same kind, for checking that
     * reports arrive.
     */
    public void testANRCrash() {
        LogD("testANRCrash() invoked!");
        CrashReport.testANRCrash();
    }

    public void testBlockCrash() {
    	LogD("testBlockCrash() invoked!");
        CrashReport.testBlockCrash();
    }

    public void testJavaCrash() {
        LogD("testJavaCrash() invoked!");
        CrashReport.testJavaCrash();
    }

    public void testNativeCrash() {
        LogD("testNativeCrash() invoked!");
        CrashReport.testNativeCrash();
    }

}
