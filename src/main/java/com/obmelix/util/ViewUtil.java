package com.obmelix.util;

import android.view.View;

public class ViewUtil {

	/**
	 * (x, y) 为窗口坐标，如 Activity.dispatchTouchEvent 收到的 MotionEvent.getX()/getY()
	 */
	public static boolean isTouchPointInView(View view, float x, float y) {
		if (view == null) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return x >= location[0] && x <= location[0] + view.getWidth()
				&& y >= location[1] && y <= location[1] + view.getHeight();
	}
}
