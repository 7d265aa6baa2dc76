/*
 * The InterfaceUser plugin that handles login, logout, the floating toolbar, device id, role
 * reporting and group joining. It keeps no login state of its own and reads it from the
 * NewBPSDKWrapper singleton. Construction releases any previous wrapper, then starts SDK init
 * through the main-thread runner, passing itself as the adapter so the wrapper can send logout
 * events back. Every init, login and logout outcome reaches the framework through actionResult,
 * which forwards the code and message to UserWrapper.onActionResult.
 */
package com.game.framework;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bp.sdkplatform.entry.BPPlatformEntry;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * BP SDK的用户插件，用于融合平台。
 */
public class UserNewBPSDK implements InterfaceUser {
    private static final String LOG_TAG = "UserNewBPSDK";

    // /////////////////////////////////////Adapter接口定义部分///////////////////
    private Context mContext = null;
    /**
     * Holds this instance, which is the adapter handed both to the wrapper and to UserWrapper.
     */
    private UserNewBPSDK mAdapter = null;// curAdapter;

    /**
     * 构造函数，初始化Adapter与父类变量
     * 
     * @param context
     *            上下文对象
     */
    public UserNewBPSDK(Context context) {
        mContext = context;
        mAdapter = this;
        // Releasing first gives initSDK below a new wrapper whose isInited is false, so init is
        // not skipped because of an earlier plugin.
        NewBPSDKWrapper.release();// 释放上一个NewBPSDKWrapper对象
        /*****************************************************************************************************/
        /** 初始化渠道SDK */
        configDeveloperInfo(PluginHelper.getParamsInfo());// 插件参数信息
        /*****************************************************************************************************/
    }

    /*****************************************************************************************/
    /**
     * 获取插件版本
     * 
     * @return String 插件版本
     */
    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return NewBPSDKWrapper.getInstance().getPluginVersion();
    }

    /**
     * 获取渠道SDK版本（详细SDK版本）
     * 
     * @return String 渠道版本
     */
    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return NewBPSDKWrapper.getInstance().getSDKVersion();
    }

    /**
     * 获取插件编号
     * 
     * @return String 插件编号
     */
    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return NewBPSDKWrapper.getInstance().getPluginId();
    }

    /**
     * 获取登录后的用户ID
     * 
     * @return String 用户ID
     */
    @Override
    public String getUserID() {
        LogD("getUserID() invoked!");
        return NewBPSDKWrapper.getInstance().getUserID();
    }

    /**
     * 获取用户是否登录
     * 
     * @return boolean 该用户是否登陆
     */
    @Override
    public boolean isLogined() {
        LogD("isLogined() invoked!");
        return NewBPSDKWrapper.getInstance().isLogined();
    }

    /**
     * 判断本类是否有该名称的公有方法
     * 
     * @return false 当前渠道插件没有实现该方法，true 实现该方法
     */
    @Override
    public boolean isSupportFunction(String functionName) {
        LogD("isSupportFunction(" + functionName + ") invoked!");
        boolean ret = false;
        // getMethods includes inherited public methods, so names such as "toString" and "hashCode"
        // also return true.
        Method[] methods = UserNewBPSDK.class.getMethods();
        for (int i = 0; i < methods.length; ++i) {
            if (methods[i].getName().equals(functionName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    // /////////////////////////////////////////////////////line//////////////////////////////////////////////////////////

    /**
     * 用户登录，登录结果通过actionResult返回
     */
    @Override
    public void login() {
        LogD("login() invoked!");
        // Wrapper codes pass through unchanged: 2 for success after the token check, 5 for
        // failure, and 6 for cancel.
        NewBPSDKWrapper.getInstance().userLogin(new ILoginCallback() {
            @Override
            public void onFailed(int code, String message) {
                actionResult(code, message);
            }

            @Override
            public void onSuccessed(int code, String message) {
                actionResult(code, message);
            }
        });
    }

    /**
     * 设置是否是debug模式，本插件不使用
     * 
     * @param bDebug
     *            是否是debug模式
     */
    @Override
    public void setDebugMode(boolean bDebug) {
        // Only logs; the flag has no effect in this plugin.
        LogD("setDebugMode("+bDebug+") invoked! it is not used.");
    }

    // /////////////////////////////////////////////////////line//////////////////////////////////////////////////////////

    /**
     * 初始化SDK
     */
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Init results are remapped: any success becomes code 0 and any failure becomes
                // code 1, whatever code the wrapper sent.
                final ILoginCallback listener = new ILoginCallback() {

                    @Override
                    public void onSuccessed(int code, String message) {
                        actionResult(0,
                                message);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        actionResult(1, message);
                    }

                };
                // 接口初始化SDK
                if (!NewBPSDKWrapper.getInstance().initSDK(mContext, cpInfo, mAdapter, listener)) {
                    // initSDK marks the wrapper inited before it returns, so this fallback code 1
                    // fires only when a failed init has already cleared that flag again.
                    actionResult(1, "initSDK false");
                }
            }
        });
    }
    
    /**
     * 把结果转发给UserWrapper
     * 
     * @param code
     *            结果码
     * @param msg
     *            结果信息
     */
    public void actionResult(int code, String msg) {
        LogD("actionResult( " + code + ", " + msg + ") invoked!");
        // mAdapter is always passed as the source, so the framework sees this plugin as the origin
        // of each result.
        UserWrapper.onActionResult(mAdapter, code, msg);
    }

    /**
     * 退出登录
     */
    public void logout() {
        LogD("logout() invoked!");
        // This only starts the SDK logout. The result comes back as action 7 through the logout
        // listener that NewBPSDKWrapper.initSDK installs.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 接口退出登录
        		BPPlatformEntry.getInstance().BPLogout(mContext);
            }
        });
    }
    

    /**
     * 在指定位置显示工具栏
     * 
     * @param place
     *            指定工具栏位置
     */
    public void showToolBar(final int place) {
        // The screen size is read on the calling thread and captured for the posted code.
        final DisplayMetrics dm = mContext.getResources()
                .getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
        LogD("showToolBar(" + place + ") invoked!X:" + screenWidth
                + "Y:" + screenHeight);
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 根据place计算工具栏坐标
                int x = 0, y = 0;
                // place picks a corner or an edge midpoint. On a 1080x1920 screen, 4 gives (1080,
                // 960) and 6 gives (1080, 1920). Any value outside 1 to 6 keeps (0, 0), the same
                // as 1.
                switch (place) {
                case 1:// 左上角
                    x = 0;
                    y = 0;
                    break;
                case 2:// 右上角
                    x = screenWidth;
                    y = 0;
                    break;
                case 3:// 左中
                    x = 0;
                    y = screenHeight / 2;
                    break;
                case 4:// 右中
                    x = screenWidth;
                    y = screenHeight / 2;
                    break;
                case 5:// 左下角
                    x = 0;
                    y = screenHeight;
                    break;
                case 6:// 右下角
                    x = screenWidth;
                    y = screenHeight;
                    break;
                }
                LogD("showToolBarX:" + x + "Y:" + y);
            	// This coordinate overload bypasses the wrapper's login check and does not set its
            	// isShowFloat flag.
            	BPPlatformEntry.getInstance().BPShowPendant(mContext,x,y);
            }
        });
    }

    /**
     * 移去工具栏
     */
    public void hideToolBar() {
    	LogD("hideToolBar() invoked!");
        // 接口隐藏工具栏
    	PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
        		// Destroys the window directly, leaving the wrapper's isShowFloat as it was.
        		BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
            }
        });
    }

    public String getDeviceId() {
    	LogD("getDeviceId() invoked!");
        // Runs on the calling thread, unlike most SDK calls in this class.
        return BPPlatformEntry.getInstance().BPGetDeviceId(mContext);
    }

    public void submitLoginGameRole(final JSONObject jsonExData) {
        LogD("submitLoginGameRole(" + jsonExData.toString()
                + ")invoked");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogD(jsonExData.toString());
                    // Nothing is reported without dataType. It must be an integer string,
                    // otherwise the catch logs the error.
                    if (!jsonExData.isNull("dataType")) {
                        int dataType = Integer.valueOf(jsonExData
                                .getString("dataType"));
                        /** 获取角色信息 */
                        String serverId = jsonExData.optString("zoneId");
                        String serverName = jsonExData.optString("zoneName");
                        String roleId = jsonExData.optString("roleId");
                        String roleName = jsonExData.optString("roleName");
                        String roleLevel = jsonExData.optString("roleLevel");
                        String balance = jsonExData.optString("balance");
                        String partyName = jsonExData.optString("partyName");
                        String vipLevel = jsonExData.optString("vipLevel");
                        // Both times must parse as long; a missing key gives an empty string,
                        // which makes Long.valueOf throw and skips the upload.
                        long roleCTime = Long.valueOf(jsonExData
                                .optString("roleCTime"));
                        long roleLevelMTime = Long.valueOf(jsonExData
                                .optString("roleLevelMTime"));
                        /**
                         * dataType为2、3、4时向sdk上报角色信息
                         */
                        if (dataType == 2
                                || dataType == 3 ||
                                dataType == 4) {
                            // Only dataType 2, 3 or 4 uploads role info; other types are parsed
                            // and then dropped.
                            LogD("dataType=" + dataType);
                        	BPPlatformEntry.getInstance().BPUploadRoleInfo(
                        			serverId, serverName, roleId, roleName,
                        			roleLevel, balance, partyName, vipLevel,
                        			roleCTime, roleLevelMTime);
                        	
                        }
                    }
                } catch (Exception e) {
                    // Any parse or upload error is logged and is not reported to the framework.
                    LogE("submitExtendData", e);
                }
            }
        });
    }
    
    public boolean joinQQGroup(final String key) {
        LogD("joinQQGroup("+ key+ ") invoked!");
        // Returns BPJoinQQGroup's result directly, on the calling thread.
        return BPPlatformEntry.getInstance().BPJoinQQGroup(
                mContext, key);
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
        // Debug logging failures are sent to LogE rather than thrown.
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /*****************************************************************************************/
}
