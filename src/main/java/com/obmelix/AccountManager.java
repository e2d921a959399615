/*
 * Keeps the app's single login session. It chooses guest, user-name or third-party login, runs
 * each attempt over a new LoginConnection once the LBSHelper callback fires, and publishes
 * progress as a status value pushed to registered LoginListeners. Details of the last login live
 * in static fields, and each setter also writes them to PreferenceHelper, so autoLogin can repeat
 * the same kind of login after a restart. A failed attempt is retried when NetworkHelper reports a
 * regained connection or, for transport errors, ten seconds later through the Handler. init must
 * run before getInstance, and PreferenceHelper must be initialised before init.
 */
package com.obmelix;

import android.content.Context;
import android.os.Handler;

import com.obmelix.helper.CallBackHelper;
import com.obmelix.helper.ErrorCodeHelper;
import com.obmelix.helper.LBSHelper;
import com.obmelix.helper.NetworkHelper;
import com.obmelix.helper.PreferenceHelper;
import com.obmelix.listener.CallBack;
import com.obmelix.listener.LoginListener;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.Account;
import com.obmelix.packet.connection.LoginConnection;
import com.obmelix.util.LogUtil;
import com.obmelix.util.NetUtils;
import com.obmelix.util.ThreadManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class AccountManager implements NetworkHelper.NetworkStateListener {
	
	private static final String TAG = AccountManager.class.getSimpleName();
	
	/**
	 * Login kinds; the value is persisted and chooses the branch taken by autoLogin.
	 */
	private static final int LOGIN_TYPE_GUEST = 0;
	private static final int LOGIN_TYPE_USERNAME = 1;
	private static final int LOGIN_TYPE_OTHER = 2;
	
	/**
	 * Status values passed to onLoginListener; IDLE has no listener callback there.
	 */
	private static final int LOGIN_STATUS_IDLE = 0;
	private static final int LOGIN_STATUS_LOGINING = 1;
	private static final int LOGIN_STATUS_SUCCESSFUL = 2;
	private static final int LOGIN_STATUS_FAILED = 3;
	private static final int LOGIN_STATUS_LOGOUT = 4;
	private static final int LOGIN_STATUS_INVALID = 5;
	
	private static final String DEFAULT_USERNAME = null;
	private static final String DEFAULT_PASSWORD = null;
	
	private static final int DEFAULT_USERID = 0;
	
	/**
	 * Static mirrors of persisted preferences, filled once by init and kept in step by the private
	 * setters below.
	 */
	private static int mLastUserId;
	private static int mLastPlatformType;
	private static int mLastLoginType;
	private static String mLastPassword;
	private static String mLastUserName;
	private static String mLastToken;
	private static String mLastNick;
	private static String mLastOpenId;
	
	private Account mAccount;
	
	private List<LoginListener> mLoginListenerList = new ArrayList<LoginListener>();
	
	/**
	 * Read by guestLogin, login and the network listener to decide whether to skip, log out first,
	 * or retry.
	 */
	private int mLoginStatus = LOGIN_STATUS_IDLE;
	/**
	 * Starts true and is later replaced by the server's account flag in onLoginSuccess.
	 */
	private boolean mIsGuest = true;
	
	private Context mContext;
	private static AccountManager instance;
	/**
	 * Created on the thread that runs init, so delayed reLogin runs on that thread's Looper.
	 */
	private Handler mHandler;
	
	private AccountManager(Context context) {
		this.mContext = context;
		this.mHandler = new Handler();
	}
	
	/**
	 * Throws until init has been called; callers must not reach here earlier.
	 */
	public static AccountManager getInstance() {
		if(null == instance) {
			throw new RuntimeException("please init first!");
		}
		return instance;
	}
	
	/**
	 * Replaces any earlier instance and reloads every last-login value from preferences.
	 */
	public synchronized static void init(Context context) {
		instance = new AccountManager(context);
		mLastUserId = PreferenceHelper.getInstance().getLastUserId(DEFAULT_USERID);
		mLastPassword = PreferenceHelper.getInstance().getLastPassword(DEFAULT_PASSWORD);
		mLastLoginType = PreferenceHelper.getInstance().getLastLoginType(LOGIN_TYPE_GUEST);
		mLastToken = PreferenceHelper.getInstance().getLastToken(null);
		mLastOpenId = PreferenceHelper.getInstance().getLastOpenId(null);
		mLastPlatformType = PreferenceHelper.getInstance().getLastPlatform(0);
		mLastNick = PreferenceHelper.getInstance().getLastNick();
	
		// For version codes below 5 the user name is built from the stored id, e.g. id 12345 gives
		// "12345", and stays null when the id is still the default 0.
		if (AppConfig.VERSION_CODE < 5) {
			if(mLastUserId != DEFAULT_USERID) {
				mLastUserName = mLastUserId + "";
			}
		} else {
			mLastUserName  = PreferenceHelper.getInstance().getLastUserName(DEFAULT_USERNAME);
		}
	}
	
	private void registerConnectivityReceiver() {
		NetworkHelper.getInstance().addListener(this);
	}
	
	private void unregisterConnectivityReceiver() {
		NetworkHelper.getInstance().removeListener(this);
	}
	
	/**
	 * Only schedules a retry when connected and still FAILED; the check is made now, not when the
	 * ten-second delay ends.
	 */
	private void reLogin() {
		if (NetUtils.hasDataConnection(mContext) && isLoginFailed()) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.i(TAG, "relogin");
					autoLogin();
				}
			}, 10 * 1000);
		}
	}
	
	public Account getAccount() {
		return mAccount;
	}

	public int getLastUserId() {
		return mLastUserId;
	}
	
	private void setLastUserId(int userId) {
		mLastUserId = userId;
		PreferenceHelper.getInstance().saveLastUserId(userId);
	}

	public String getLastUserName() {
		return mLastUserName;
	}
	
	private void setLastUserName(String userName) {
		mLastUserName = userName;
		PreferenceHelper.getInstance().saveLastUserName(userName);
	}

	public String getLastPassword() {
		return mLastPassword;
	}
	
	private void setLastPassword(String password) {
		mLastPassword = password;
		PreferenceHelper.getInstance().saveLastPassword(password);
	}
	
	private void setLastNick(String nick) {
		mLastNick = nick;
		PreferenceHelper.getInstance().saveLastNick(nick);
	}
	
	public String getLastNick() {
		return mLastNick;
	}
	
	public boolean isLoginByOther() {
		return mLastLoginType == LOGIN_TYPE_OTHER;
	}
	
	private void setLastLoginType(int loginType) {
		mLastLoginType = loginType;
		PreferenceHelper.getInstance().saveLastLoginType(loginType);
	}

	public String getLastToken() {
		return mLastToken;
	}

	private void setLastToken(String token) {
		mLastToken = token;
		PreferenceHelper.getInstance().saveLastToken(token);
	}
	
	private void setLastOpenId(String openId) {
		mLastOpenId = openId;
		PreferenceHelper.getInstance().saveLastOpenId(openId);
	}
	
	private void setLastPlatformType(int platformType) {
		mLastPlatformType = platformType;
		PreferenceHelper.getInstance().saveLastPlatform(platformType);
	}
	
	private void setIsGuest(boolean isGuest) {
		mIsGuest = isGuest;
	}

	/**
	 * A user id of 0 counts as guest.
	 */
	public boolean isGuestLoginUserId(int userId) {
		return userId == 0;
	}
	
	public boolean isGuest() {
		return mIsGuest;
	}
	
	public boolean isNotLogin() {
		return isGuest() || isLoginIdle();
	}
	
	private boolean isLoginIdle() {
		return mLoginStatus == LOGIN_STATUS_IDLE;
	}
	
	public boolean isLoginDone() {
		return mLoginStatus == LOGIN_STATUS_SUCCESSFUL;
	}
	
	public boolean isLoginFailed() {
		return mLoginStatus == LOGIN_STATUS_FAILED;
	}
	
	/**
	 * Repeats the last login kind with the saved credentials; after logout or an invalid password
	 * the saved password or token may be null.
	 */
	public void autoLogin() {
		if(mLastLoginType == LOGIN_TYPE_GUEST) {
			guestLogin();
		} else if(mLastLoginType == LOGIN_TYPE_USERNAME) {
			login(mLastUserName, mLastPassword, null);
		} else {
			login(mLastUserId, mLastOpenId, mLastToken, mLastPlatformType, null);
		}
	}
	
	/**
	 * Does nothing while a login is in progress or already done, so repeated calls start at most
	 * one guest attempt.
	 */
	public void guestLogin() {
		if(mLoginStatus == LOGIN_STATUS_SUCCESSFUL) {
			return;
		} else if(mLoginStatus == LOGIN_STATUS_LOGINING){
			return;
		}
		
		login(DEFAULT_USERNAME, DEFAULT_PASSWORD, null);
	}
	
	/**
	 * A null user name means guest login. Any other name is saved before the attempt, whether or
	 * not it later succeeds.
	 */
	public void login(final String userName, final String password, final CallBack callBack) {
		// An existing session is ended first, so listeners get onLogout before the new attempt's
		// events.
		if(mLoginStatus == LOGIN_STATUS_SUCCESSFUL) {
			logout();
		}
		
		if(userName == DEFAULT_USERNAME) {
			setLastLoginType(LOGIN_TYPE_GUEST);
			setIsGuest(true);
		} else {
			setLastLoginType(LOGIN_TYPE_USERNAME);
			setIsGuest(false);
			setLastUserName(userName);
		}
		
		// With no connection the listener is registered so onNetworkChange can retry, the caller
		// gets the no-network error, and status becomes FAILED.
		if(!NetworkHelper.getInstance().hasDataConnection()) {
			registerConnectivityReceiver();
			CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_NETWORK_NO, "网络不可用");
			setLoginStatus(LOGIN_STATUS_FAILED);
			return;
		}
		
		// Both LBS outcomes continue with the request, so login goes ahead even if the lookup
		// failed, using whatever host list LBSHelper then holds.
		LBSHelper.getInstance().addLBSCallBack(new CallBack() {
			@Override
			public void onSuccess() {
				requestLoginByUserName(userName, password, callBack);
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
				requestLoginByUserName(userName, password, callBack);
			}
		});
	}
	
	/**
	 * The open id and platform are saved up front, but the token is saved only after the server
	 * accepts it.
	 */
	public void login(final int userId, final String openId, final String token, final int platformType, final CallBack callBack) {
		if(mLoginStatus == LOGIN_STATUS_SUCCESSFUL) {
			logout();
		}
		
		setIsGuest(false);
		setLastLoginType(LOGIN_TYPE_OTHER);
		setLastOpenId(openId);
		setLastPlatformType(platformType);

		if(!NetworkHelper.getInstance().hasDataConnection()) {
			registerConnectivityReceiver();
			CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_NETWORK_NO, "网络不可用");
			setLoginStatus(LOGIN_STATUS_FAILED);
			return;
		}
		
		LBSHelper.getInstance().addLBSCallBack(new CallBack() {
			@Override
			public void onSuccess() {
				requestLoginByOther(userId, openId, token, platformType, callBack);
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
				requestLoginByOther(userId, openId, token, platformType, callBack);
			}
		});
	}

	/**
	 * Each attempt uses its own connection, closed in both callbacks; the password is saved only
	 * after success, so a rejected one never replaces the stored one.
	 */
	private void requestLoginByUserName(final String userName, final String password, final CallBack callBack) {
		setLoginStatus(LOGIN_STATUS_LOGINING);

		final LoginConnection loginConnection = new LoginConnection(LBSHelper.getInstance().getHostAddressList());
		loginConnection.loginByUserName(userName, password, new ValueCallBack() {
			@Override
			public void onSuccess(Object value) {
				loginConnection.close();
				Account account = (Account) value;
				setLastPassword(password);
				onLoginSuccess(account, callBack);
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
				loginConnection.close();
				onLoginError(errorCode, errorMessage, callBack);
			}
		});
	}
	
	private void requestLoginByOther(final int userId, final String openId, final String token, final int platformType, final CallBack callBack) {
		setLoginStatus(LOGIN_STATUS_LOGINING);

		final LoginConnection loginConnection = new LoginConnection(LBSHelper.getInstance().getHostAddressList());
		loginConnection.loginByOther(userId, openId, token, platformType, new ValueCallBack() {
			@Override
			public void onSuccess(Object value) {
				loginConnection.close();
				Account account = (Account) value;
				onLoginSuccess(account, callBack);
				// Stored after onLoginSuccess, so listeners and the caller's callback run before
				// the new token is saved.
				setLastToken(token);
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				loginConnection.close();
				onLoginError(errorCode, errorMessage, callBack);
			}
		});
	}
	
	/**
	 * Stops watching the network, adopts the server account and its guest flag, and records the
	 * user id. Only non-guest accounts save the nick and fetch room history. The caller's callback
	 * runs before listeners see SUCCESSFUL.
	 */
	private void onLoginSuccess(Account account, CallBack callBack) {
		LogUtil.i(TAG, "login success:" + account.getUserId());
		
		CrashReport.setUserId(Integer.toString(account.getUserId()));
		unregisterConnectivityReceiver();
		
		mAccount = account;
		setIsGuest(account.isGuest());
		setLastUserId(account.getUserId());
		
		if(!account.isGuest()) {
			setLastNick(account.getNick());
			requestFavoriteAndHistoryRoom(account.getUserId());
		}
		if (callBack != null) {
			callBack.onSuccess();
		}
		setLoginStatus(LOGIN_STATUS_SUCCESSFUL);
	}
	
	/**
	 * Positive codes are server rejections. 103 or 104 gives INVALID and clears the saved
	 * password; other positive codes give FAILED with no retry. Zero and negative codes, e.g.
	 * -1004, give FAILED plus a network watch and a retry in ten seconds.
	 */
	private void onLoginError(int errorCode, String errorMessage, CallBack callBack) {
		LogUtil.e(TAG, "login error: code=" + errorCode + " message:" + errorMessage);
		
		int loginStatus = LOGIN_STATUS_FAILED;
		
		if(errorCode > 0) {
			if(errorCode == Constant.ERROR_EXCEPTION_INVALID_USERNAME || errorCode == Constant.ERROR_EXCEPTION_INVALID_PASSWORD) {
				loginStatus = LOGIN_STATUS_INVALID;
				setLastPassword(null);
			}
		} else {
			registerConnectivityReceiver();
			// Set directly, before listeners are told, so the isLoginFailed check inside reLogin
			// passes.
			mLoginStatus = loginStatus;
			reLogin();
		} 
		
		CallBackHelper.postCallBackError(callBack, errorCode, ErrorCodeHelper.getLoginError(mContext, errorCode));
		
		setLoginStatus(loginStatus);
	}
	
	/**
	 * Switches back to guest mode and clears the password and token but keeps the user id, name
	 * and nick, so the next autoLogin is a guest login.
	 */
	public void logout() {
		setLastLoginType(LOGIN_TYPE_GUEST);
		setIsGuest(true);
		setLastPassword(null);
		setLastToken(null);
		
		mAccount = null;
		RoomManager.getInstance().logoutCleanData();
		setLoginStatus(LOGIN_STATUS_LOGOUT);
	}
	
    /**
     * On error, retries indefinitely while a data connection exists; a success stops the loop.
     */
    private void requestFavoriteAndHistoryRoom(final int userId) {
    	RoomManager.getInstance().requestHistoryRoom(userId, new CallBack() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onError(int errorCode, String errorMessage) {
				if (NetUtils.hasDataConnection(mContext)) {
					// retry on thread 3 after 30 seconds
					ThreadManager.postDelayed(3, new Runnable() {
						@Override
						public void run() {
							LogUtil.i(TAG, "try requestFavoriteAndHistoryRoom again.");
							requestFavoriteAndHistoryRoom(userId);
						}
					}, 30 * 1000);
				}
			}
		});
    }
	
	/**
	 * Duplicates are ignored. A new listener at once receives the current status, except IDLE,
	 * which has no callback.
	 */
	public void addLoginListener(LoginListener loginListener) {
		synchronized (mLoginListenerList) {
			if(!mLoginListenerList.contains(loginListener)) {
				mLoginListenerList.add(loginListener);
				onLoginListener(loginListener, mLoginStatus);
			}
		}
	}
	
	public void removeLoginListener(LoginListener loginListener) {
		synchronized (mLoginListenerList) {
			mLoginListenerList.remove(loginListener);
		}
	}
	
	private void setLoginStatus(int status) {
		mLoginStatus = status;
		// Iterates over a copy so a listener may add or remove listeners during its callback.
		for(LoginListener loginListener : new ArrayList<LoginListener>(mLoginListenerList)) {
			onLoginListener(loginListener, status);
		}
	}
	
	/**
	 * Each call is wrapped so an exception from one listener does not stop the rest from being
	 * notified.
	 */
	private void onLoginListener(LoginListener loginListener, int status) {
		switch(status) {
		case LOGIN_STATUS_LOGINING:
			try {
				loginListener.onLogining();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case LOGIN_STATUS_SUCCESSFUL:
			try {
				loginListener.onLoginSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case LOGIN_STATUS_FAILED:
			try {
				loginListener.onLoginFailed();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case LOGIN_STATUS_LOGOUT:
			try {
				loginListener.onLogout();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case LOGIN_STATUS_INVALID:
			try {
				loginListener.onLoginInvalid();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public void onNetworkChange(boolean hasDataConnection) {
		if(hasDataConnection && isLoginFailed()) {
			autoLogin();
		}
	}
}
