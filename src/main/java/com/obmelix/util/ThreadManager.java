/*
 * Posts tasks by thread type to the main thread or to one background HandlerThread created on
 * first use. Any type other than 2 goes to the background thread. The three-argument post runs the
 * callback on the main thread after the task finishes.
 */
package com.obmelix.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 类型 2：界面（主线程）；类型 3：后台线程
 */
public class ThreadManager {
	private static final int TYPE_UI = 2;
	private static Handler sBackgroundHandler;

	public static void post(int type, Runnable task) {
		getHandler(type).post(task);
	}

	/**
	 * task 在 type 线程执行完后，callback（可为 null）在界面线程执行
	 */
	public static void post(int type, final Runnable task, final Runnable callback) {
		post(type, new Runnable() {
			@Override
			public void run() {
				task.run();
				// The callback is posted only if task returns without throwing.
				if (callback != null) {
					post(TYPE_UI, callback);
				}
			}
		});
	}

	public static void postDelayed(int type, Runnable task, int delayMillis) {
		getHandler(type).postDelayed(task, delayMillis);
	}

	private static synchronized Handler getHandler(int type) {
		if (type == TYPE_UI) {
			// A new Handler is made each call, but all of them post to the main looper's single
			// queue.
			return new Handler(Looper.getMainLooper());
		}
		if (sBackgroundHandler == null) {
			HandlerThread thread = new HandlerThread("ThreadManager");
			thread.start();
			sBackgroundHandler = new Handler(thread.getLooper());
		}
		return sBackgroundHandler;
	}
}
