/*
 * Static helpers. init must run first, because it stores the application context that joinQQGroup
 * uses to start an activity for a URI built from the given key. joinQQGroup then reports whether
 * that start succeeded.
 */
package com.exam.callandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class CallMethod {
    private  static Context unityContext;
    private static AlertDialog.Builder alert;
    private static Activity unityActivity;

    public static int add(int x,int y) {
        Log.i("两数之和", "和位3");
        return x+y;
    }

    public static void init(Context context){
        unityContext = context.getApplicationContext();
        // The cast throws ClassCastException if the given context is not an Activity.
        unityActivity = (Activity) context;
    }
    public static boolean joinQQGroup(String key) {
        Log.i("key:",key);
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // NEW_TASK is needed because the start goes through the application context rather
            // than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
            unityContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

}
