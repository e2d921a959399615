/*
 * Helpers for a binary protocol that keeps text as NUL-terminated GB18030 bytes in fixed buffers.
 * strlen finds the terminator that toString relies on, and strcpy writes one. md5 puts a
 * 32-character lowercase hex digest plus a zero into a caller buffer through bin2hex. crc32
 * serializes a Message and checksums the bytes, and printMessageInfo prints the fields that
 * PackMap lists for a message's class.
 */
package com.obmelix.protocol;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    /**
     * Counts the bytes before the first zero, or returns data.length if there is none; for example
     * {0x41, 0x42, 0, 0x43} gives 2.
     */
    public static int strlen(byte[] data) {
        int i = 0;
        for (; i < data.length; ++i) {
            if (data[i] == 0)
                break;
        }
        return i;
    }

    public static String toString(byte[] data) {
        String s;
        try {
            // Only the bytes before the terminator are decoded, so trailing padding in the buffer
            // is dropped; an unsupported charset gives an empty string.
            s = new String(data, 0, strlen(data), "GB18030");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * arr must hold the encoded length plus one byte, or the terminator store throws
     * ArrayIndexOutOfBoundsException; bytes after the terminator are left as they were.
     */
    public static void strcpy(byte[] arr, String str) {
        try {
            byte[] data = str.getBytes("GB18030");
            System.arraycopy(data, 0, arr, 0, data.length);
            arr[data.length] = 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public static byte[] tocstr(String str) {
        byte[] bs;
        try {
            byte[] data = str.getBytes("GB18030");
            bs = new byte[data.length + 1];
            System.arraycopy(data, 0, bs, 0, data.length);
            bs[data.length] = 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bs = new byte[1];
        }
        return bs;
    }

    public static int time(int nullptr) {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static byte[] tobytes(String str) {
        // Keeps only the low 8 bits of each char, so it is exact only for chars up to 0xFF; for
        // example 'a' becomes 0x61.
        byte[] arr = new byte[str.length()];
        for (int i = 0; i < str.length(); ++i) {
            arr[i] = (byte) (str.charAt(i) & 0xFF);
        }
        return arr;
    }

    /**
     * ret needs at least 33 bytes, because the 16-byte digest becomes 32 hex chars plus a zero; if
     * MD5 is unavailable, ret is left unchanged.
     */
    public static void md5(byte[] buf, byte[] ret) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            String hexMd5 = Util.bin2hex(md5.digest(buf), 0, 16);
            System.arraycopy(tobytes(hexMd5), 0, ret, 0, 32);
            ret[32] = 0;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static int crc32(Message cmd) {
        ProtocolOutputStream ptemp = new ProtocolOutputStream(1024);
        ptemp.writeMessage(cmd);
        return Crc32.crc32(ptemp.data, ptemp.size(), 0xA7E0DF30);
    }

    /**
     * 此函数用于使用反射时获取类的字段名
     *
     * @param cls 需要获取字段信息的类对象
     * @return PackMap 中登记的字段名数组
     */
    public static String[] getFields(Class<?> cls) {
        return PackMap.map.get(cls.getSimpleName());
    }

    public static void printMessageInfo(Message cmd) {
        try {
            @SuppressWarnings("rawtypes")
            Class cls = cmd.getClass();
            String[] fields = getFields(cls); //获取字段名列表
            // Any failure, such as a name with no public field or a null field value at toString,
            // ends the whole listing in the catch below.
            for (String fname : fields) {
                @SuppressWarnings("unchecked")
                Field f = cls.getField(fname);
                String name = f.getName();
                String value = f.get(cmd).toString();
                System.out.println(name + " = " + value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads data[offset] through data[offset + length - 1]; a length of 0 gives an empty string.
     */
    public static String bin2hex(byte[] data, int offset, int length) {
        String out = "";
        for (int i = offset; i < offset + length; i++) {
            out += byteToHexString(data[i]);
        }
        return out;
    }

    public static String byteToHexString(byte ib) {
        char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        char[] ob = new char[2];
        // The unsigned shift and the mask strip sign extension: byte 0xFF (-1) gives indices 15
        // and 15, so "ff".
        ob[0] = Digit[(ib >>> 4) & 0X0F];
        ob[1] = Digit[ib & 0X0F];
        return new String(ob);
    }
}
