/*
 * 服务器替身：两种套接字协议共用的字节读写。包头 10 字节（总长 int、版本、校验码、主命令 short、
 * 子命令 short），整数一律小端，文字用 GB18030。老协议（protocol/**）的结构体按应用自己的
 * PackMap 字段顺序写出，读入用应用自己的 ProtocolInputStream。
 */
package stubs.server;

import com.obmelix.protocol.Message;
import com.obmelix.protocol.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

final class Wire {
	static final Charset GB = Charset.forName("GB18030");

	private Wire() {
	}

	/** 小端读 */
	static final class In {
		final byte[] b;
		int p;

		In(byte[] b, int p) {
			this.b = b;
			this.p = p;
		}

		int left() {
			return b.length - p;
		}

		int u8() {
			return b[p++] & 0xff;
		}

		short i16() {
			int v = (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
			p += 2;
			return (short) v;
		}

		int i32() {
			int v = (b[p] & 0xff) | (b[p + 1] & 0xff) << 8 | (b[p + 2] & 0xff) << 16 | (b[p + 3] & 0xff) << 24;
			p += 4;
			return v;
		}

		long i64() {
			long lo = i32() & 0xffffffffL;
			return lo | (long) i32() << 32;
		}

		byte[] raw(int n) {
			byte[] r = new byte[Math.max(0, Math.min(n, left()))];
			System.arraycopy(b, p, r, 0, r.length);
			p += n;
			return r;
		}

		/** 定长字段，截到第一个 0 */
		String str(int n) {
			byte[] r = raw(n);
			int len = 0;
			while (len < r.length && r[len] != 0)
				len++;
			return new String(r, 0, len, GB);
		}
	}

	/** 小端写 */
	static final class Out {
		private final ByteArrayOutputStream o = new ByteArrayOutputStream();

		Out u8(int v) {
			o.write(v);
			return this;
		}

		Out i16(int v) {
			o.write(v);
			o.write(v >> 8);
			return this;
		}

		Out i32(int v) {
			i16(v);
			return i16(v >> 16);
		}

		Out i64(long v) {
			i32((int) v);
			return i32((int) (v >> 32));
		}

		Out raw(byte[] b) {
			o.write(b, 0, b.length);
			return this;
		}

		/** 定长字段，不足补 0，过长截断 */
		Out fixed(String s, int n) {
			byte[] b = gb(s);
			byte[] r = new byte[n];
			System.arraycopy(b, 0, r, 0, Math.min(b.length, n - 1));
			return raw(r);
		}

		/** 老协议结构体：按 PackMap 的字段顺序，嵌套结构体展开 */
		Out struct(Message m) {
			try {
				for (String name : Util.getFields(m.getClass())) {
					Field f = m.getClass().getField(name);
					Class<?> t = f.getType();
					Object v = f.get(m);
					if (t == byte.class)
						u8(f.getByte(m));
					else if (t == char.class)
						u8(f.getChar(m));
					else if (t == short.class)
						i16(f.getShort(m));
					else if (t == int.class)
						i32(f.getInt(m));
					else if (t == long.class)
						i64(f.getLong(m));
					else if (t == byte[].class) {
						if (v != null)
							raw((byte[]) v);
					} else if (t == int[].class) {
						for (int i : (int[]) v)
							i32(i);
					} else
						struct(v != null ? (Message) v : (Message) t.newInstance());
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		int size() {
			return o.size();
		}

		byte[] bytes() {
			return o.toByteArray();
		}

		/** 加上包头 */
		byte[] packet(int main, int sub) {
			byte[] body = bytes();
			return new Out().i32(body.length + 10).u8(10).u8(0).i16(main).i16(sub).raw(body).bytes();
		}
	}

	static byte[] gb(String s) {
		return s == null ? new byte[0] : s.getBytes(GB);
	}

	/** 读一个完整的包（含包头）；对端关闭时返回 null，长度不合 limit 时抛出 */
	static byte[] read(InputStream in, int limit) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] len = new byte[4];
		try {
			din.readFully(len);
		} catch (EOFException e) {
			return null;
		}
		int n = new In(len, 0).i32();
		if (n < 10 || n > limit)
			throw new IOException("bad packet length " + n);
		byte[] p = new byte[n];
		System.arraycopy(len, 0, p, 0, 4);
		din.readFully(p, 4, n - 4);
		return p;
	}

	static void send(OutputStream out, byte[] packet) throws IOException {
		synchronized (out) {
			out.write(packet);
			out.flush();
		}
	}

	static int main(byte[] packet) {
		return new In(packet, 6).i16();
	}

	static int sub(byte[] packet) {
		return new In(packet, 8).i16() & 0xffff;
	}

	/** 时间：十进制数字 yyyyMMddHHmmss 的 long */
	static long time14(long millis) {
		return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis)));
	}

	static int date8(long millis) {
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(millis)));
	}
}
