/*
 * Null-aware string checks and XML escaping.
 */
package com.obmelix.util;

public class StrUtil {

	/**
	 * null 或只含空白字符
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 非空且全为数字 0-9
	 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}

	public static String escapeForXML(String str) {
		if (str == null) {
			return null;
		}
		// & is replaced first so the & in later entities is not escaped again: "<" becomes "&lt;",
		// not "&amp;lt;".
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
