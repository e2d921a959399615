/*
 * Shared intent extra names, request tags and type numbers, error codes and third-party login
 * settings.
 */
package com.obmelix;

public class Constant {
	
	public static final String EXTRA_NAME_VIEWPOINTID = "viewpointId";
	public static final String EXTRA_NAME_VIEWPOINT = "viewpoint";
	public static final String EXTRA_NAME_LECTURERID = "lecturerId";
	public static final String EXTRA_NAME_ROOMID = "roomId";

	public static final String REQUEST_TAG_VIDEOROOM = "videoroomdata";
	public static final String REQUEST_TAG_TEXTROOM = "textroomdata";
	public static final String REQUEST_TAG_VERIFY_CODE = "verifycode";
	public static final String REQUEST_TAG_REGISTER = "register";
	public static final String REQUEST_TAG_FORGOT_PASSWORD = "forgot_password";
	public static final String REQUEST_TAG_QQ_REGISTER = "qq_register";
	public static final String REQUEST_TAG_WEIBO_REGISTER = "weibo_register";
	public static final String REQUEST_TAG_HISTORY = "history";
	public static final String REQUEST_TAG_CHECKACCOUNT = "checkaccount";
	public static final String REQUEST_TAG_LBS = "lbs";
	
	public static final int REQUEST_TYPE_HISTORY = 1;
	public static final int REQUEST_TYPE_FAVORITE = 2;
	public static final int REQUEST_TYPE_VIDEOROOM = 3;
	public static final int REQUEST_TYPE_TEXTROOM = 4;
	public static final int REQUEST_TYPE_VIDEOROOM_GROUP = 5;
	public static final int REQUEST_TYPE_TEXTROOM_GROUP = 6;

	/**
	 * Client-side and transport failures use zero or negative codes; AccountManager.onLoginError
	 * treats these as retryable.
	 */
	public static final int ERROR_EXCEPTION_SERVER_UNKNOWN = -1000;
	public static final int ERROR_EXCEPTION_SERVER_UNABLE = -1001;
	public static final int ERROR_EXCEPTION_NETWORK_NO = -1002; 
	/**
	 * Zero falls into the same retry path as the negative codes.
	 */
	public static final int ERROR_EXCEPTION_UNKNOWN = 0;
	public static final int ERROR_EXCEPTION_TIMER_OUT = -1004;
	public static final int ERROR_EXCEPTION_SOCKET_SEND_UNSUCCESS = -1005;
	public static final int ERROR_EXCEPTION_SOCKET_CLOSED = -1006;
	/**
	 * Positive codes come from the server and are not retried automatically.
	 */
	public static final int ERROR_EXCEPTION_INVALID_VERSION = 101;
	public static final int ERROR_EXCEPTION_WRONG_DATA = -1007;
	/**
	 * These two codes make onLoginError report INVALID and clear the saved password.
	 */
	public static final int ERROR_EXCEPTION_INVALID_USERNAME = 103;
	public static final int ERROR_EXCEPTION_INVALID_PASSWORD = 104;

	/** 腾讯 */
	public static final String TENCENT_APPI_ID = "YOUR_TENCENT_APP_ID";
	public static final String TENCENT_SCOPE = "all";

	/** 新浪微博 */
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_SCOPE = "all";
	public static final String REDIRECT_URL = "http://test.example/loginapi/RedirectByWeibo";
	
}
