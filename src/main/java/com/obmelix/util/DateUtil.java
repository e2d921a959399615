/*
 * Date formatting and parsing helpers that build a new SimpleDateFormat per call in the default
 * locale and time zone, plus a relative description of a timestamp.
 */
package com.obmelix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String getCurrentDate(String format) {
		return getStringByFormat(new Date(), format);
	}

	/**
	 * 当前时间按 Calendar 字段偏移后格式化，如 (fmt, Calendar.DATE, -1) 为昨天
	 */
	public static String getCurrentDateByOffset(String format, int calendarField, int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(calendarField, offset);
		return getStringByFormat(calendar.getTime(), format);
	}

	/**
	 * 无法解析时返回 null
	 */
	public static Date getDateByFormat(String str, String format) {
		try {
			return new SimpleDateFormat(format).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getStringByFormat(Date date, String format) {
		// A formatter is made per call, so no SimpleDateFormat is shared between threads.
		return new SimpleDateFormat(format).format(date);
	}

	public static String getStringByFormat(long millis, String format) {
		return getStringByFormat(new Date(millis), format);
	}

	/**
	 * 一分钟内为“刚刚”，一小时内为“N分钟前”，今天为“今天 HH:mm”，其余（含将来的时间）按 format
	 */
	public static String formatDateStr2Desc(long millis, String format) {
		Calendar now = Calendar.getInstance();
		long diff = now.getTimeInMillis() - millis;
		// 30 seconds ago gives "刚刚"; a negative diff, a time in the future, skips every relative
		// branch.
		if (diff >= 0 && diff < 60 * 1000) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000) {
			// Integer division floors: 2,700,000 ms gives 45, so "45分钟前".
			return diff / (60 * 1000) + "分钟前";
		}
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		// Same year and day of year means today, so a time from this morning more than an hour ago
		// gives "今天 HH:mm".
		if (diff >= 0 && time.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			return "今天 " + getStringByFormat(millis, "HH:mm");
		}
		return getStringByFormat(millis, format);
	}
}
