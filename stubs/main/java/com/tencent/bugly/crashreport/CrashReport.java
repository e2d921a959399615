// Stand-in for the Bugly crash report service's com.tencent.bugly.crashreport.CrashReport:
// a plain stand-in that reports nothing anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean debug) {
	}

	public static void setUserId(String userId) {
	}
}
