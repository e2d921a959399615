// Stand-in for the Weibo sign-in SDK's com.sina.weibo.sdk.auth.sso.SsoHandler: a plain stand-in
// for the sign-in service. authorize completes on the main thread, as the SDK's callback would,
// with a uid made from the app key and a random value kept for this install, and a new random token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	private final Activity mActivity;
	private final AuthInfo mAuthInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mActivity = activity;
		mAuthInfo = authInfo;
	}

	public void authorize(final WeiboAuthListener listener) {
		SharedPreferences prefs = mActivity.getSharedPreferences("weibo_standin", Context.MODE_PRIVATE);
		String seed = prefs.getString("seed", null);
		if (seed == null) {
			seed = UUID.randomUUID().toString();
			prefs.edit().putString("seed", seed).apply();
		}
		final Bundle values = new Bundle();
		values.putString("uid", String.valueOf(UUID.nameUUIDFromBytes((mAuthInfo.getAppKey() + seed).getBytes())
				.getMostSignificantBits() & Long.MAX_VALUE));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(30 * 24 * 3600));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** authorize starts no activity here, so no result comes back to hand on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
