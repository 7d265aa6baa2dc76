/*
 * Passes debug messages straight to android.util.Log.d under the given tag.
 */
package com.bp.sdkplatform.util;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
