/*
 * An Application subclass that starts the crash-report library in onCreate, so capture begins
 * before any activity is created.
 */
package com.game.framework;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * AndroidManifest.xml:<br/>
 * <application ... android:name="com.game.framework.BuglyApplication">
 * 
 */
public class BuglyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext());
	}
}
