/*
 * A lazily created singleton that the user and payment plugins share to drive BPPlatformEntry.
 * initSDK records the calling adapter, runs SDK init once, and installs the logout and lifecycle
 * listeners. userLogin opens the SDK login; on success, getAccessToken sends the SDK uid and token
 * to the server through UserWrapper for checking. Login, init and floating-window state live in
 * instance fields that the SDK callbacks update, and results go back as ILoginCallback codes.
 * release drops the singleton so that a new UserNewBPSDK starts from fresh state.
 */
package com.game.framework;

import android.content.Context;
import android.content.Intent;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.listener.BPLoginListener;
import com.bp.sdkplatform.listener.BPLogoutListener;
import com.game.Util.SdkHttpListener;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 封装BP SDK的初始化、登录、悬浮窗等操作，供UserNewBPSDK、IAPOnlineNewBPSDK使用
 */
public class NewBPSDKWrapper {
    private static final String LOG_TAG = "NewBPSDKWrapper";
    /**
     * This is created on the first getInstance call and cleared by release.
     */
    private static NewBPSDKWrapper mInstance = null;

    private static final String PLUGIN_ID = "379"; // 插件在融合平台的编号
    private static final String PLUGIN_VERSION = "2.2.0_3.1.9";// 插件版本
    private static final String SDK_VERSION = "3.1.9";// SDK版本，bpsdk:3.1.9 
    private static final String CHANNEL = "NewBPSDK"; // 此游戏对应的渠道字符串
    
    private UserNewBPSDK mUserAdapter = null;
    private IAPOnlineNewBPSDK mIAPAdapter = null;
    private boolean mDebug = false;
    private boolean IsShowLog = false;
    private Context mContext = null;

    /**
     * isLogined becomes true only after the server accepts the token in getAccessToken, not when
     * the SDK login returns.
     */
    private boolean isLogined = false;
    /**
     * isInited is set before SDK init runs, so a repeat initSDK returns early. A failed init
     * callback sets it back to false, so a later call can try again.
     */
    private boolean isInited = false;
    /**
     * Set when showToolBar shows the window; onDestroy checks it to decide whether to destroy the
     * window.
     */
    private boolean isShowFloat =  false;
    /**
     * Holds the SDK uid after login, then is overwritten with the server's common.uid once the
     * token check succeeds.
     */
    private String sUid = "";

    /**
     * 获取NewBPSDKWrapper单例
     * 
     * @return NewBPSDKWrapper对象实例
     */
    public static NewBPSDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new NewBPSDKWrapper();
        }
        return mInstance;
    }

    /**
     * 清除保存的NewBPSDKWrapper实例
     */
    public static void release() {
        mInstance = null;
    }

    
    /**
     * 初始化SDK
     * 
     */
    public boolean initSDK(Context context, Hashtable<String, String> cpInfo,
            Object adapter, final ILoginCallback listener) {
        // The adapter is stored by interface type, so separate calls can register both a user
        // adapter and a payment adapter on the one instance. This runs even on repeat calls.
        if (adapter instanceof InterfaceUser) {
            mUserAdapter = (UserNewBPSDK) adapter;
        } else if (adapter instanceof InterfaceIAP) {
            mIAPAdapter = (IAPOnlineNewBPSDK) adapter;
        }

        // Later calls only record the adapter and return the current flag, without re-running init
        // or re-registering listeners.
        if (isInited) {
            return isInited;
        }
        isInited = true;
        this.mContext = context;
        // NewBPIsShowLog must match "true" or "false" exactly; any other value leaves IsShowLog
        // unchanged.
        if (cpInfo.get("NewBPIsShowLog").equals("true")) {
        	IsShowLog = true;
        }else if(cpInfo.get("NewBPIsShowLog").equals("false")){
        	IsShowLog = false;
        }
        // The lifecycle callback is installed before init, so onDestroy can remove a window that
        // was shown.
        setActivityCallback();
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	BPPlatformEntry.getInstance().BPSDKInit(mContext, new BPInitDidFinishListener(){
					public void callback(int retCode){
						// Init code 0 reports success with code 0, and code 1 marks init failed
						// and reports code 1. Other codes are not reported.
						if (0 == retCode) {
							LogD("SDK_INIT_SUCCESSED");
							NewBPSDKWrapper.this.isInited = true;
				            listener.onSuccessed(0, "init success");
						} else if (1 == retCode) {
							LogD("SDK_INIT_FAIL");
							NewBPSDKWrapper.this.isInited=false;
				            listener.onFailed(1, "init fail");
						}
					}
				});
            	BPPlatformEntry.getInstance().BPSetOnLogoutListener(new BPLogoutListener() {
					@Override
					public void callback(int retcode) {
						// Both logout codes clear the login state and report action 7 to the user
						// adapter; only code 1 also removes the floating window.
						if (1 == retcode) {	
								isLogined=false;
								hideToolBar();
							mUserAdapter.actionResult(7,
									"logout success by "+retcode);
						}else if(retcode==0){
							isLogined=false;
							mUserAdapter.actionResult(7,
									"logout success by "+retcode);
						}
					}
				});
            	
				// 设置屏幕方向：0横屏，1竖屏，2其他
				int irotation;
				// For example, "landscape" gives 0, "portrait" gives 1, and anything else,
				// including null, gives 2, since equals is called on the literal.
				if ("landscape".equals(PluginHelper
						.getApplicationOrientation())) {
					irotation = 0;
				} else if ("portrait".equals(PluginHelper
						.getApplicationOrientation())) {
					irotation = 1;
				} else {
					irotation = 2;
				}
				BPPlatformEntry.getInstance().BPSetScreenOrientation(irotation);
				// Passes the log flag read from cpInfo above, after init and the listeners are set
				// up.
				BPPlatformEntry.getInstance().BPSetLog(IsShowLog);
            }
        });
        return isInited;
    }

    
    /**
     * 执行登录操作
     * 
     */
    public void userLogin(final ILoginCallback listener) {
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
            	BPPlatformEntry.getInstance().BPLogin(mContext, new BPLoginListener(){
					@Override
					public void finishLogin(int notify) {
						// Notify 0 does not report success yet: it stores the uid and hands off to
						// getAccessToken, which reports the final result. Every other value
						// reports login failure with code 5.
						switch (notify) {
						case 0:
							LogD("-----------LOGIN_SUCCESSED-------------");
							sUid = BPPlatformEntry.getInstance().BPGetUid();
							getAccessToken(listener);
							break;
						case 1:
							LogD("-----------LOGIN_FAIL-------------");
							isLogined=false;
				            listener.onFailed(5,
				                    "login fail");
							break;
						default:
							isLogined=false;
							listener.onFailed(5,
				                    "login fail");
							break;
						}
					}
					@Override
                    public void onCanceled() {
                        // A cancel reports code 6 and leaves isLogined unchanged.
                        listener.onFailed(6,
                                "login cancel");
                    }
				});
            }
        });
    }
    
    /**
     * 获取accesstoken
     * @param listener
     */
    public void getAccessToken(final ILoginCallback listener) {
        // The request carries the plugin id, channel, SDK uid, token and nickname, so sUid must
        // already hold the uid from userLogin.
        Hashtable<String, String> codeInfo = new Hashtable<String, String>();
        codeInfo.put("plugin_id", getPluginId());
        codeInfo.put("channel", CHANNEL);
        codeInfo.put("uid", sUid);
        codeInfo.put("token", BPPlatformEntry.getInstance().BPGetToken());
        codeInfo.put("userName", BPPlatformEntry.getInstance().BPGetNickName());
        LogD("getAccessTokenParams:" + codeInfo.toString());
        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.optString("status");
                    // optString returns an empty string for a missing key, so only the equals test
                    // decides success.
                    if (status != null && status.equals("ok")) {
                        // 登录成功，获取accesstoken
                        isLogined = true;
                        // getJSONObject throws when common is missing, and the catch turns that
                        // into failure code 5.
                        sUid = jsonObj.getJSONObject("common").optString("uid");
                        String ext = jsonObj.optString("ext");
                        if (ext == null) {
                            ext = "";
                        }
                        // Success reports code 2 with the ext string as the message.
                        listener.onSuccessed(2,
                                ext);
                    } else {
                        // 登录失败，后台返回错误码
                        isLogined = false;
                        // 错误码放在data节点下
                        String errorCode = jsonObj.getJSONObject("data")
                                .optString("error_no");
                        // For example, data {"error_no":101,"error":"bad"} reports
                        // "error_no=101error=bad", with no separator between the two.
                        String error = jsonObj.getJSONObject("data").optString(
                                "error");
                        listener.onFailed(5,
                                "error_no=" + errorCode + "error=" + error);
                    }
                } catch (Exception e) {
                    // 登录失败，后台返回json格式错误
                    LogE("getAccessToken response error", e);
                    // Any parse error, including a missing data or common object, ends as code 5.
                    isLogined = false;
                    listener.onFailed(5,
                            "getAccessToken error");
                }
            }

            @Override
            public void onError() {
                // A transport failure also reports code 5, with a message that tells it apart from
                // a bad response.
                isLogined = false;
                // 服务器异常
                listener.onFailed(5,
                        "getAccessToken onError");
            }
        });
    }

    /*****************************************************************************************/

    /**
     * 获取插件版本
     * 
     * @return 插件版本
     */
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    /**
     * 获取SDK版本
     * 
     * @return SDK版本
     */
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * 获取插件在平台上的编号
     * 
     * @return 获取插件在平台上的编号
     */
    public String getPluginId() {
        return PLUGIN_ID;
    }

    /**
     * 获取登录后用户ID
     * 
     * @return 登录后用户ID
     */
    public String getUserID() {
        return sUid;
    }

    /**
     * 获取SDK是否已登录
     * 
     * @return 是否已登录
     */
    public boolean isLogined() {
        return isLogined;
    }
    /**
     * 获取SDK是否已经初始化
     * 
     * @return 是否已初始化
     */
    public boolean isInited() {
        return isInited;
    }

    /**
     * 已登录时显示悬浮窗
     */
    public void showToolBar() {
    	// The window is shown only after a confirmed login. isShowFloat then stays true, since
    	// hideToolBar does not reset it.
    	if (isLogined){
    		isShowFloat=true;
    		BPPlatformEntry.getInstance().BPShowPendant(mContext);
    	}else{
    		LogD("未登录");
    	}
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideToolBar() {
    	// Destroys the window without checking login or isShowFloat; the logout listener calls
    	// this for code 1.
    	BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
    }

    
	/**
	 * 设置activity生命周期方法监听
	 *
	 */
	protected void setActivityCallback() {
		// Only onDestroy acts: it destroys the floating window if showToolBar ever showed it.
		PluginWrapper.setActivityCallback(new IActivityCallback() {
			@Override
			public void onStop() {}
			@Override
			public void onResume() {}
			@Override
			public void onRestart() {}
			@Override
			public void onPause() {}
			@Override
			public void onNewIntent(Intent intent) {}
			@Override
			public void onDestroy() {
				if (isShowFloat){
					BPPlatformEntry.getInstance().BPDestroyPendant(mContext);
				}
			}
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {}
		});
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
        // Failures in debug logging go to LogE instead of the caller.
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /*****************************************************************************************/
}
