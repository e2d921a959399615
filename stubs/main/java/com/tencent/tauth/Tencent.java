// Stand-in for the QQ sign-in SDK's com.tencent.tauth.Tencent: a plain stand-in for the sign-in
// service. login completes on the main thread, as the SDK's callback would, with an open id made
// from the app id and a random value kept for this install, and a new random token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class Tencent {
	private final String mAppId;
	private final Context mContext;
	private String mAccessToken, mExpiresIn, mOpenId;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mContext = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences prefs = mContext.getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
		String seed = prefs.getString("seed", null);
		if (seed == null) {
			seed = UUID.randomUUID().toString();
			prefs.edit().putString("seed", seed).apply();
		}
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("openid", UUID.nameUUIDFromBytes((mAppId + seed).getBytes()).toString().replace("-", "").toUpperCase());
		values.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		values.put("expires_in", String.valueOf(30 * 24 * 3600));
		final JSONObject response = new JSONObject(values);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresIn = expiresIn;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	/** login starts no activity here, so no result comes back to hand on. */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
	}
}
