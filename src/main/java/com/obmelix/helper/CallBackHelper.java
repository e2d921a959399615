/*
 * Delivers ValueCallBack and CallBack results by wrapping each onSuccess or onError call in a
 * Runnable handed to ThreadManager.post, always with the same first argument, 2, so the callback
 * runs wherever that posting sends it rather than on the calling thread. A null callback is
 * skipped and nothing is posted.
 */
package com.obmelix.helper;

import com.obmelix.listener.CallBack;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.util.ThreadManager;

public class CallBackHelper {

	public static void postCallBackSuccess(final ValueCallBack callBack,
			final Object object) {
		if (callBack != null) {
			ThreadManager.post(2, new Runnable() {

				@Override
				public void run() {
					callBack.onSuccess(object);
				}
			});
		}
	}

	public static void postCallBackError(final ValueCallBack callBack,
			final int errorCode, final String errorResult) {
		if (callBack != null) {
			ThreadManager.post(2, new Runnable() {

				@Override
				public void run() {
					callBack.onError(errorCode, errorResult);
				}
			});
		}
	}

	/**
	 * Overload for callbacks that carry no result value.
	 */
	public static void postCallBackSuccess(final CallBack callBack) {
		if (callBack != null) {
			ThreadManager.post(2, new Runnable() {

				@Override
				public void run() {
					callBack.onSuccess();
				}
			});
		}
	}

	public static void postCallBackError(final CallBack callBack,
			final int errorCode, final String errorResult) {
		if (callBack != null) {
			ThreadManager.post(2, new Runnable() {

				@Override
				public void run() {
					callBack.onError(errorCode, errorResult);
				}
			});
		}
	}
}
