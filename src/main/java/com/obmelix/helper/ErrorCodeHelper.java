/*
 * Turns numeric error codes into localized messages from the app's string resources. Codes of zero
 * or below go to getCustomError, which matches them against the Constant exception codes. Positive
 * codes are read from one of two tables, room login or account login, because the same number can
 * mean different things in each: 101 is a forbidden room in one and a forbidden login in the
 * other. A code with no entry falls back to a formatted unknown-code message.
 */
package com.obmelix.helper;

import android.content.Context;

import com.obmelix.Constant;
import com.talrator.jjcj.R;

public class ErrorCodeHelper {
	
	/**
	 * These are public so callers can compare login results against them; the room codes below are
	 * private and only used by the switch.
	 */
	public static final int ERROR_CODE_LOGIN_101 = 101;
	public static final int ERROR_CODE_LOGIN_103 = 103;
	public static final int ERROR_CODE_LOGIN_104 = 104;
	public static final int ERROR_CODE_LOGIN_105 = 105;
	public static final int ERROR_CODE_LOGIN_106 = 106;
	public static final int ERROR_CODE_LOGIN_107 = 107;
	
	private static final int ERROR_CODE_ROOM_101 = 101;
	private static final int ERROR_CODE_ROOM_201 = 201;
	private static final int ERROR_CODE_ROOM_203 = 203;
	private static final int ERROR_CODE_ROOM_404 = 404;
	private static final int ERROR_CODE_ROOM_405 = 405;
	private static final int ERROR_CODE_ROOM_502 = 502;
	private static final int ERROR_CODE_ROOM_505 = 505;
	

	public static String getRoomServerLoginError(Context ctx, int errCode) {
		String errString;
		// Non-positive codes skip the room table. getCustomError also formats any code it doesn't
		// recognize, so an unmatched non-positive code still gets a message.
		if (errCode <= 0) {
			errString = getCustomError(ctx, errCode);
		} else {
			switch (errCode) {
			case ERROR_CODE_ROOM_404:
				errString = ctx.getString(R.string.error_room_not_found);
				break;
			case ERROR_CODE_ROOM_405:
				errString = ctx.getString(R.string.error_room_full);
				break;
			case ERROR_CODE_ROOM_101:
				errString = ctx.getString(R.string.error_room_forbidden);
				break;
			case ERROR_CODE_ROOM_201:
				errString = ctx.getString(R.string.error_room_need_password);
				break;
			case ERROR_CODE_ROOM_203:
				errString = ctx.getString(R.string.error_invalid_username_password);
				break;
			// 502 shares the room-full message with 405.
			case ERROR_CODE_ROOM_502:
				errString = ctx.getString(R.string.error_room_full);
				break;
			case ERROR_CODE_ROOM_505:
				errString = ctx.getString(R.string.error_low_version);
				break;
			// Example: errCode 999 has no case, so the unknown-code resource is passed to
			// String.format with 999 as its argument.
			default:
				errString = String.format(ctx.getString(R.string.error_unkonw_code), errCode);
				break;
			}
		}
		return errString;
	}

	public static String getLoginError(Context ctx, int errCode) {
		String errString;
		if (errCode <= 0) {
			errString = getCustomError(ctx, errCode);
		} else {
			switch (errCode) {
			case ERROR_CODE_LOGIN_101:
				errString = ctx.getString(R.string.error_login_forbidden);
				break;
			// 103, 104 and 106 all show the same invalid username or password text.
			case ERROR_CODE_LOGIN_103:
				errString = ctx.getString(R.string.error_invalid_username_password);
				break;
			case ERROR_CODE_LOGIN_104:
				errString = ctx.getString(R.string.error_invalid_username_password);
				break;
			case ERROR_CODE_LOGIN_105:
				errString = ctx.getString(R.string.error_low_version);
				break;
			case ERROR_CODE_LOGIN_106:
				errString = ctx.getString(R.string.error_invalid_username_password);
				break;
			case ERROR_CODE_LOGIN_107:
				errString = ctx.getString(R.string.error_login_freezed);
				break;
			default:
				errString = String.format(ctx.getString(R.string.error_unkonw_code), errCode);
				break;
			}
		}
		return errString;
	}
	
	/**
	 * The code is tested in order against the Constant exception codes and the first equal one
	 * picks the message. Anything else, including a positive code, is formatted into the
	 * unknown-code text.
	 */
	public static String getCustomError(Context ctx, int errCode) {
		String errResult = null;
		if (errCode == Constant.ERROR_EXCEPTION_SERVER_UNKNOWN) {
			errResult = ctx.getString(R.string.error_custom_server_unkown);
		}else if(errCode == Constant.ERROR_EXCEPTION_SERVER_UNABLE){
			errResult = ctx.getString(R.string.error_custom_server_unable);
		}else if(errCode == Constant.ERROR_EXCEPTION_NETWORK_NO){
			errResult = ctx.getString(R.string.error_custom_network_no);
		}else if(errCode == Constant.ERROR_EXCEPTION_TIMER_OUT){
			errResult = ctx.getString(R.string.error_custom_network_timeout);
		}else if(errCode == Constant.ERROR_EXCEPTION_SOCKET_CLOSED){
			errResult = ctx.getString(R.string.error_custom_socket_close);
		}else if(errCode == Constant.ERROR_EXCEPTION_UNKNOWN){
			errResult = ctx.getString(R.string.error_unkonw);
		}else{
			errResult = String.format(ctx.getString(R.string.error_unkonw_code), errCode);
		}
		return errResult;
	}
}
