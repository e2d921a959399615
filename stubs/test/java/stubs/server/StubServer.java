/*
 * 服务器替身的入口：应用访问的每个服务器在本机的替身（HTTP：api、大厅、文字直播网页、LBS、统计；
 * 登录服务器；文字直播间服务器；视频房间网关；媒体服务器），端口和应用代码里的一样，数据来自 data.json。
 * 启动：mvn -B -q test-compile exec:exec@servers（README）；测试里用 StubServers.ensureStarted()。
 * 全部端口监听后打印 READY；带 --exit-with-stdin 时标准输入关闭即退出（测试进程结束时跟着退出）。
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;

public final class StubServer {
	interface Session {
		void serve(Socket s) throws Exception;
	}

	private StubServer() {
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		try {
			start(Store.load());
		} catch (Exception e) {
			// 端口被占用或没有权限时直接退出，不留半开的服务器
			e.printStackTrace(System.out);
			System.out.println("FAILED 服务器替身没能启动：" + e);
			System.exit(1);
		}
		if (args.length > 0 && args[0].equals("--exit-with-stdin")) {
			while (System.in.read() >= 0) {
			}
			System.exit(0);
		}
	}

	private static void start(Store store) throws Exception {
		JSONObject ports = store.data.getJSONObject("ports");
		TextRoomServer textRooms = new TextRoomServer(store);
		HttpApi api = new HttpApi(store, textRooms);
		for (String name : new String[] { "api", "hall", "lbs", "analytics" }) {
			HttpServer http = HttpServer.create(new InetSocketAddress(ports.getInt(name)), 50);
			http.createContext("/", api);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		}
		LoginServer login = new LoginServer(store);
		JSONArray loginPorts = ports.getJSONArray("login");
		for (int i = 0; i < loginPorts.length(); i++)
			login.listen(new ServerSocket(loginPorts.getInt(i)));
		textRooms.listen(new ServerSocket(ports.getInt("textRoom")));
		new GateServer(store).listen(new ServerSocket(ports.getInt("gate")));
		new MediaServer(store).listen(new ServerSocket(ports.getInt("media")));
		System.out.println("READY 服务器替身已启动：" + ports);
	}

	/** 每个连接一个线程 */
	static void accept(final ServerSocket server, final Session session) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = server.accept();
						Thread c = new Thread(new Runnable() {
							public void run() {
								try {
									session.serve(s);
								} catch (Exception e) {
									System.out.println("[" + server.getLocalPort() + "] 连接结束：" + e);
								} finally {
									try {
										s.close();
									} catch (Exception ignored) {
									}
								}
							}
						});
						c.setDaemon(true);
						c.start();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}, "accept-" + server.getLocalPort());
		t.start();
	}
}
