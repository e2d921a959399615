/*
 * Converts short, int and long to little-endian byte arrays and back, and strings to GB18030
 * bytes. Both numeric directions share one loop driven by the byte count.
 */
package com.obmelix.util;

import com.obmelix.protocol.Util;

import java.io.UnsupportedEncodingException;

/**
 * 基本类型与字节数组互转。字节序为小端，与 protocol/ProtocolInputStream、ProtocolOutputStream
 * 相同；short、int、long 分别占 2、4、8 字节。
 */
public class TypeUtil {

	public static byte[] toBytes(short value) {
		return toBytes(value, 2);
	}

	public static byte[] toBytes(int value) {
		return toBytes(value, 4);
	}

	public static byte[] toBytes(long value) {
		return toBytes(value, 8);
	}

	/**
	 * 字符串按 GB18030 编码，与 SendPacket.stringToByte 相同，不带结尾的 0
	 */
	public static byte[] toBytes(String value) {
		try {
			return value.getBytes("GB18030");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	public static short toShort(byte[] data) {
		return (short) toLong(data, 2);
	}

	public static int toInt(byte[] data) {
		return (int) toLong(data, 4);
	}

	public static long toLong(byte[] data) {
		return toLong(data, 8);
	}

	/**
	 * 读到第一个 0 为止，编码不可用时返回 ""，与 protocol/Util.toString 相同
	 */
	public static String toString(byte[] data, String charset) {
		try {
			return new String(data, 0, Util.strlen(data), charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static byte[] toBytes(long value, int size) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Byte i takes bits 8i to 8i+7: int 0x01020304 gives 04 03 02 01.
			data[i] = (byte) (value >>> (8 * i));
		}
		return data;
	}

	/**
	 * data needs at least size bytes; fewer throws ArrayIndexOutOfBoundsException.
	 */
	private static long toLong(byte[] data, int size) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending; the caller's cast
			// restores the sign, so FF FF gives 65535, then short -1.
			value |= (long) (data[i] & 0xFF) << (8 * i);
		}
		return value;
	}
}
