/*
 * A new-phone view that only stores the key given through initKey. getKey returns null until
 * initKey is called.
 */
package com.bp.sdkplatform.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 换绑手机：绑定新手机。验证旧手机后收到服务器给的key，绑定新手机时带上。
 */
public class TYUpdatePhoneVerifyPhoneView extends RelativeLayout {
    private String key;

    public TYUpdatePhoneVerifyPhoneView(Context context) {
        super(context);
    }

    public void initKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
