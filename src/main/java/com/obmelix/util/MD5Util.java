/*
 * Computes an MD5 string of a text through the protocol's md5 helper.
 */
package com.obmelix.util;

import com.obmelix.protocol.Util;

import java.io.UnsupportedEncodingException;

public class MD5Util {

	/**
	 * 32 位小写十六进制 MD5，字符串按 UTF-8 取字节；计算由 protocol/Util.md5 完成
	 */
	public static String getMD5(String str) {
		// The 33-byte buffer holds the 32 hex characters plus a trailing 0, which Util.toString
		// reads up to.
		byte[] ret = new byte[33];
		try {
			Util.md5(str.getBytes("UTF-8"), ret);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Util.toString(ret);
	}
}
