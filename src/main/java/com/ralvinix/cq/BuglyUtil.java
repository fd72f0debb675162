/*
 * Starts Bugly crash reporting with the stored app ID; needs MainActivity.appActivity to be set by
 * onCreate first.
 */
package com.ralvinix.cq;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyUtil {
	//bugly AppID
	public static String buglyAppID = "YOUR_BUGLY_APP_ID";


	/**
	 * 初始化bugly统计
	 */
	public static void initBugly() {
		CrashReport.initCrashReport(MainActivity.appActivity.getApplicationContext(), buglyAppID, false);
	}

}
