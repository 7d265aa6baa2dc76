/*
 * Finds resource ids by name: each public method fixes the resource type, and findId asks
 * Resources.getIdentifier in the context's own package.
 */
package com.bp.sdkplatform.util;

import android.content.Context;

/**
 * 按名称查找应用包中的资源id
 */
public class MResource {
    public static int findString(Context context, String name) {
        return findId(context, name, "string");
    }

    public static int findLayout(Context context, String name) {
        return findId(context, name, "layout");
    }

    public static int findViewId(Context context, String name) {
        return findId(context, name, "id");
    }

    public static int findStyle(Context context, String name) {
        return findId(context, name, "style");
    }

    public static int findAnim(Context context, String name) {
        return findId(context, name, "anim");
    }

    private static int findId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
        // instead of an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
