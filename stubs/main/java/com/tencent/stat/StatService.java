// Stand-in for the Tencent statistics service's com.tencent.stat.StatService: a plain stand-in
// that sends no event anywhere.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void trackCustomEvent(Context context, String event, String... args) {
	}
}
