/*
 * Static helpers for package version, a device-derived id, a top activity check and soft keyboard
 * control. Both version lookups go through getPackageInfo, which returns null on failure so
 * callers fall back to 0 or "". The keyboard helpers find a focused view only when the context is
 * an Activity.
 */
package com.obmelix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;
import java.util.UUID;

public class AppUtil {

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * 由 Build 字段生成的设备标识，同一型号同一系统版本的设备得到相同值，无需权限
	 */
	public static String getUniquePsuedoID() {
		// Each Build string adds its length mod 10 as one digit after "35": a 7-character BOARD
		// adds 7 and a 12-character MODEL adds 2.
		String devId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
				+ Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
		String fingerprint = Build.FINGERPRINT + Build.HARDWARE;
		// The two string hashes become the high and low 64 bits of the UUID, each int widened to
		// long with its sign.
		return new UUID(devId.hashCode(), fingerprint.hashCode()).toString();
	}

	/**
	 * 当前任务栈顶的 Activity 是否为 className
	 */
	public static boolean isTopActivity(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is needed, so at most one is requested.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		// Compares the fully qualified class name; a null top activity gives false.
		return top != null && className.equals(top.getClassName());
	}

	public static void closeSoftInput(Context context) {
		View view = getFocusView(context);
		if (view != null) {
			getInputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showSoftInput(Context context) {
		View view = getFocusView(context);
		if (view != null) {
			getInputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			getInputMethodManager(context).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for the basic package info, which includes the version fields used
			// above.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static View getFocusView(Context context) {
		return context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
	}

	private static InputMethodManager getInputMethodManager(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
