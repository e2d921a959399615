/*
 * 测试用的启动器：每个测试 JVM 只启动一次服务器替身（子进程，用测试的类路径，状态不受 Robolectric
 * 沙箱类加载器影响），已有替身在监听时就沿用它；并把服务器主机设置 jjcj.server.host 设为 127.0.0.1。
 * 子进程的输出收在系统属性里一个各沙箱共用的列表中，smsCode 从中读短信网关“发出”的验证码。
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServers {
	public static final String HOST = "127.0.0.1";
	/** 系统属性里放子进程输出的键；沿用外面启动的替身时没有输出 */
	private static final String OUTPUT = "jjcj.server.output";

	private StubServers() {
	}

	public static void ensureStarted() {
		System.setProperty("jjcj.server.host", HOST);
		synchronized (System.getProperties()) {
			if (System.getProperties().get(OUTPUT) != null)
				return;
			List<String> output = Collections.synchronizedList(new ArrayList<String>());
			if (!listening(2222))
				start(output);
			else
				output.add("(沿用已在运行的服务器替身，它的输出不在这里)");
			System.getProperties().put(OUTPUT, output);
		}
	}

	private static void start(final List<String> output) {
		try {
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			// 在 surefire 下 java.class.path 就够了；在别的启动方式（如 exec:java）下补上替身、应用和 org.json 所在的位置
			String cp = System.getProperty("java.class.path");
			for (Class<?> c : new Class<?>[] { StubServer.class, com.obmelix.protocol.Message.class, org.json.JSONObject.class })
				try {
					cp += File.pathSeparator + new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
				} catch (Exception ignored) {
				}
			ProcessBuilder pb = new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "-cp", cp, StubServer.class.getName(),
					"--exit-with-stdin");
			pb.redirectErrorStream(true);
			final Process process = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			final CountDownLatch started = new CountDownLatch(1);
			Thread reader = new Thread(new Runnable() {
				public void run() {
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
						for (String line; (line = in.readLine()) != null;) {
							output.add(line);
							System.out.println("[servers] " + line);
							if (line.startsWith("READY") || line.startsWith("FAILED"))
								started.countDown();
						}
					} catch (Exception ignored) {
					}
					started.countDown();
				}
			}, "stub-servers-output");
			reader.setDaemon(true);
			reader.start();
			if (!started.await(60, TimeUnit.SECONDS) || !process.isAlive())
				throw new IllegalStateException("服务器替身没能启动：" + output);
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 短信网关替身最近一次发往这个手机号的验证码，等最多 10 秒 */
	public static String smsCode(String phone) throws InterruptedException {
		Matcher m = awaitLine("\\[SMS\\] " + Pattern.quote(phone) + " \\D*(\\d{6})", 10000);
		return m == null ? null : m.group(1);
	}

	/** 替身输出里最近一行含 regex 的，等最多 ms 毫秒；没有时为 null */
	@SuppressWarnings("unchecked")
	public static Matcher awaitLine(String regex, long ms) throws InterruptedException {
		List<String> output = (List<String>) System.getProperties().get(OUTPUT);
		if (output == null)
			throw new IllegalStateException("先调用 ensureStarted()");
		Pattern line = Pattern.compile(regex);
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
			synchronized (output) {
				for (int i = output.size() - 1; i >= 0; i--) {
					Matcher m = line.matcher(output.get(i));
					if (m.find())
						return m;
				}
			}
		return null;
	}

	/** 服务器替身的输出里含 text 的行数 */
	@SuppressWarnings("unchecked")
	public static int printed(String text) {
		List<String> output = (List<String>) System.getProperties().get(OUTPUT);
		int n = 0;
		synchronized (output) {
			for (String line : output)
				if (line.contains(text))
					n++;
		}
		return n;
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(HOST, port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
