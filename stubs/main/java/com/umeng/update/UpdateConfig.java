// Stand-in for the Umeng update SDK's com.umeng.update.UpdateConfig: keeps the md5 of the release
// that the user chose to ignore in UmengUpdateAgent's dialog, and whether updates are forced.
package com.umeng.update;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateConfig {
	static boolean sUpdateForce;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_update_standin", Context.MODE_PRIVATE);
	}

	public static String getIgnoreMd5(Context context) {
		return prefs(context).getString("ignore_md5", null);
	}

	static void setIgnoreMd5(Context context, String md5) {
		prefs(context).edit().putString("ignore_md5", md5).apply();
	}

	public static void setUpdateForce(boolean force) {
		sUpdateForce = force;
	}
}
