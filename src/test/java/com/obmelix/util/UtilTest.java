/*
 * Checks MD5Util against the well-known lowercase digest of "abc". It also checks each age branch
 * of DateUtil.formatDateStr2Desc: 10 s ago, just over 5 minutes ago, over an hour ago, a past
 * year, and a future time.
 */
package com.obmelix.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class UtilTest {
	private static final String FMT = "yyyy-MM-dd HH:mm";

	@Test
	public void md5IsLowercaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5("abc"));
	}

	@Test
	public void formatDateStr2DescBranches() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", DateUtil.formatDateStr2Desc(now - 10 * 1000, FMT));
		// 5 min + 1 s is 301 000 ms, which must read as 5 minutes, not 6.
		assertEquals("5分钟前", DateUtil.formatDateStr2Desc(now - 5 * 60 * 1000 - 1000, FMT));

		// An hour and more ago: "today HH:mm" while still today, else the full date.
		long earlier = now - 61 * 60 * 1000;
		// The expected text is worked out at run time because whether 61 minutes ago is still
		// today depends on the clock. At 00:30 it falls on yesterday and takes the full-date
		// branch.
		String expected = DateUtil.getStringByFormat(earlier, "yyyyMMdd").equals(DateUtil.getCurrentDate("yyyyMMdd"))
				? "今天 " + DateUtil.getStringByFormat(earlier, "HH:mm")
				: DateUtil.getStringByFormat(earlier, FMT);
		assertEquals(expected, DateUtil.formatDateStr2Desc(earlier, FMT));

		Calendar past = Calendar.getInstance();
		past.set(2015, Calendar.DECEMBER, 4, 16, 21);
		// Calendar and the formatter both use the default time zone, so the minute set here comes
		// back unchanged.
		assertEquals("2015-12-04 16:21", DateUtil.formatDateStr2Desc(past.getTimeInMillis(), FMT));
		// A time ahead of the clock is not "just now".
		long ahead = now + 2 * 24 * 60 * 60 * 1000L;
		assertEquals(DateUtil.getStringByFormat(ahead, FMT), DateUtil.formatDateStr2Desc(ahead, FMT));
	}
}
