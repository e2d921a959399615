/*
 * Reads and writes login details, the last host address reply and a gift button position in a
 * private SharedPreferences file named saveInfo. One Editor, created at init and kept in a static
 * field, serves every setter. Each setter ends with commit, which writes synchronously. Getters
 * read mSharedPreferences directly and return the given default, or null or -1, when a key is
 * absent. init must run before getInstance, which throws otherwise.
 */
package com.obmelix.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	private static PreferenceHelper instance;

	private static SharedPreferences mSharedPreferences;
	/**
	 * All setters share this editor, so pending puts from any caller are written by the next
	 * commit on it.
	 */
	private static SharedPreferences.Editor editor;

    public static final String PREFERENCE_NAME = "saveInfo";
	/**
	 * These are the keys in the file; renaming one leaves values already stored under the old name
	 * unread.
	 */
	private static String SHARED_KEY_LAST_HOST_ADDRESS = "LAST_HOST_ADDRESS";
	private static String SHARED_KEY_LOGIN_LAST_USERID = "LOGIN_LAST_USERID";
	private static String SHARED_KEY_LOGIN_LAST_USERNAME = "LOGIN_LAST_USERNAME";
	private static String SHARED_KEY_LOGIN_LAST_PASSWORD = "LOGIN_LAST_PASSWORD";
	private static String SHARED_KEY_LOGIN_LAST_NICK = "LOGIN_LAST_NICK";
	private static String SHARED_KEY_LOGIN_LAST_TYPE = "LOGIN_LAST_TYPE";
	private static String SHARED_KEY_LOGIN_LAST_TOKEN = "LOGIN_LAST_TOKEN";
	private static String SHARED_KEY_LOGIN_LAST_OPENID = "LOGIN_LAST_OPENID";
	private static String SHARED_KEY_LOGIN_LAST_PLATFORM = "LOGIN_LAST_PLATFORM";
	private static String SHARED_KEY_GIFT_BUTTON_LOCATION_X = "GIFT_BUTTON_LOCATION_X";
	private static String SHARED_KEY_GIFT_BUTTON_LOCATION_Y = "GIFT_BUTTON_LOCATION_Y";

	private PreferenceHelper(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,
	            Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}

	public synchronized static void init(Context cxt) {
		if (instance == null) {
			instance = new PreferenceHelper(cxt);
		}
	}

	public static PreferenceHelper getInstance() {
		if (instance == null) {
			throw new RuntimeException("please init first!");
		}
		return instance;
	}

	public void saveLastUserId(int lastUserId) {
		editor.putInt(SHARED_KEY_LOGIN_LAST_USERID, lastUserId);
		// commit blocks until the data is written, and its boolean result is ignored here.
		editor.commit();
	}

	public void saveLastUserName(String lastUserName) {
		editor.putString(SHARED_KEY_LOGIN_LAST_USERNAME, lastUserName);
		editor.commit();
	}

	public void saveLastPassword(String lastPassword) {
		// A null password removes the key, so getLastPassword then returns the caller's default.
		if (lastPassword == null) {
			editor.remove(SHARED_KEY_LOGIN_LAST_PASSWORD);
		} else {
			editor.putString(SHARED_KEY_LOGIN_LAST_PASSWORD, lastPassword);
		}
		editor.commit();
	}

	public void saveLastNick(String lastNick) {
		if (lastNick == null) {
			editor.remove(SHARED_KEY_LOGIN_LAST_NICK);
		} else {
			editor.putString(SHARED_KEY_LOGIN_LAST_NICK, lastNick);
		}
		editor.commit();
	}

	public void saveLastLoginType(int type) {
		editor.putInt(SHARED_KEY_LOGIN_LAST_TYPE, type);
		editor.commit();
	}
	
	public void saveLastPlatform(int platform) {
		editor.putInt(SHARED_KEY_LOGIN_LAST_PLATFORM, platform);
		editor.commit();
	}

	public void saveLastToken(String token) {
		if (token == null) {
			editor.remove(SHARED_KEY_LOGIN_LAST_TOKEN);
		} else {
			editor.putString(SHARED_KEY_LOGIN_LAST_TOKEN, token);
		}
		editor.commit();
	}

	public void saveLastOpenId(String openId) {
		if (openId == null) {
			editor.remove(SHARED_KEY_LOGIN_LAST_OPENID);
		} else {
			editor.putString(SHARED_KEY_LOGIN_LAST_OPENID, openId);
		}
		editor.commit();
	}
	/**
	 * Stores the raw string that LBSHelper parses back into host addresses when it starts or when
	 * every LBS request fails.
	 */
	public void saveLastHostAddress(String lastHostAddress) {
		editor.putString(SHARED_KEY_LAST_HOST_ADDRESS, lastHostAddress);
		editor.commit();
	}
	/**
	 * Getters take the default from the caller, so an absent key and a stored value equal to the
	 * default look the same.
	 */
	public int getLastUserId(int defaultValue) {
		return mSharedPreferences.getInt(SHARED_KEY_LOGIN_LAST_USERID,
				defaultValue);

	}

	public String getLastUserName(String defaultValue) {
		return mSharedPreferences.getString(SHARED_KEY_LOGIN_LAST_USERNAME,
				defaultValue);

	}

	public String getLastPassword(String defaultValue) {
		return mSharedPreferences.getString(SHARED_KEY_LOGIN_LAST_PASSWORD,
				defaultValue);

	}

	/**
	 * There is no default parameter; this returns null when the nick was never saved or was
	 * cleared by saveLastNick(null).
	 */
	public String getLastNick() {
		return mSharedPreferences.getString(SHARED_KEY_LOGIN_LAST_NICK, null);

	}

	public int getLastLoginType(int defaultValue) {
		return mSharedPreferences.getInt(SHARED_KEY_LOGIN_LAST_TYPE,
				defaultValue);

	}
	
	public int getLastPlatform(int defaultValue) {
		return mSharedPreferences.getInt(SHARED_KEY_LOGIN_LAST_PLATFORM,
				defaultValue);

	}

	public String getLastToken(String defaultValue) {
		return mSharedPreferences.getString(SHARED_KEY_LOGIN_LAST_TOKEN,
				defaultValue);

	}

	public String getLastOpenId(String defaultValue) {
		return mSharedPreferences.getString(SHARED_KEY_LOGIN_LAST_OPENID,
				defaultValue);

	}

	public String getLastHostAddress() {
		return mSharedPreferences.getString(SHARED_KEY_LAST_HOST_ADDRESS, null);

	}

	/**
	 * Clears only the name and password; user id, nick, token, open id, type and platform stay.
	 */
	public void removeCurrentUserInfo() {
		editor.remove(SHARED_KEY_LOGIN_LAST_USERNAME);
		editor.remove(SHARED_KEY_LOGIN_LAST_PASSWORD);
		editor.commit();
	}

	/**
	 * Both coordinates go in one commit, so they are stored together.
	 */
	public void setGiftButtonLocation(int x, int y){
		editor.putInt(SHARED_KEY_GIFT_BUTTON_LOCATION_X, x);
		editor.putInt(SHARED_KEY_GIFT_BUTTON_LOCATION_Y, y);
		editor.commit();
	}

	/**
	 * -1 means no position has been saved.
	 */
	public int getGiftButtonLocationX() {
		return mSharedPreferences.getInt(SHARED_KEY_GIFT_BUTTON_LOCATION_X, -1);
	}

	public int getGiftButtonLocationY() {
		return mSharedPreferences.getInt(SHARED_KEY_GIFT_BUTTON_LOCATION_Y, -1);
	}

}
