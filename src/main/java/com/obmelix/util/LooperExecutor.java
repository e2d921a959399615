package com.obmelix.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * 单线程串行队列：任务按提交顺序在自己的 Looper 线程上逐个执行。先调用 requestStart。
 */
public class LooperExecutor implements Executor {
	private Handler mHandler;

	public synchronized void requestStart() {
		if (mHandler == null) {
			HandlerThread thread = new HandlerThread("LooperExecutor");
			thread.start();
			mHandler = new Handler(thread.getLooper());
		}
	}

	@Override
	public void execute(Runnable command) {
		mHandler.post(command);
	}

	public void executeDelayed(Runnable command, long delayMillis) {
		mHandler.postDelayed(command, delayMillis);
	}

	/** The thread ends once the tasks already due have run; delayed ones are dropped. */
	public void quitSafely() {
		mHandler.getLooper().quitSafely();
	}
}
