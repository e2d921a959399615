/*
 * Sets up the app at process start: it records the version code, initialises the helpers, starts
 * crash reporting with the last user id, requests both room group lists and starts automatic
 * login.
 */
package com.obmelix;

import android.app.Application;

import com.obmelix.helper.FilePathHelper;
import com.obmelix.helper.NetworkHelper;
import com.obmelix.helper.PreferenceHelper;
import com.obmelix.helper.VolleyHelper;
import com.obmelix.util.AppUtil;
import com.obmelix.view.GifCache;
import com.obmelix.view.ViewHelper;
import com.tencent.bugly.crashreport.CrashReport;

public class JJCJApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before AccountManager.init, which reads it.
		AppConfig.VERSION_CODE = AppUtil.getVersionCode(this);
		
		FilePathHelper.init(this);
		// Must come before AccountManager.init, which loads the saved login from it.
		PreferenceHelper.init(this);
		
		VolleyHelper.init(this);
		
		AccountManager.init(this);
		GifCache.init(this);
		ViewHelper.init(this);
		NetworkHelper.init(this);

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		CrashReport.setUserId(Integer.toString(AccountManager.getInstance().getLastUserId()));
		
		RoomManager.getInstance().requestAllVideoRoomGroup(null);
		RoomManager.getInstance().requestAllTextRoomGroup(null);
		// Runs after NetworkHelper.init, since login checks the connection through it.
		AccountManager.getInstance().autoLogin();
	}
	
}
