/*
 * Holds the signed-in user's uid and token in one lazily made, process-wide instance. Both start
 * as empty strings, and setLoginInfo replaces them together.
 */
package com.bp.sdkplatform.util;

/**
 * 当前登录用户，由SDK登录时设置，退出时清空。
 */
public class BPUserInfo {
    private static BPUserInfo sInstance = null;
    private String mUid = "";
    private String mToken = "";

    /**
     * Synchronized so that two first callers on different threads cannot make two instances.
     */
    public static synchronized BPUserInfo getInstance() {
        if (sInstance == null) {
            sInstance = new BPUserInfo();
        }
        return sInstance;
    }

    public void setLoginInfo(String uid, String token) {
        mUid = uid;
        mToken = token;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }
}
