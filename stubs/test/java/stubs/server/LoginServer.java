/*
 * 服务器替身：登录服务器（端口 7401–7406，主命令 103）。新协议（packet/**）的 UserLogonReq4（用户名或
 * id + MD5 密码，空的是游客）和 UserLogonReq5（QQ/微博账号）回 1007 UserLogonSuccess2 或 1006
 * UserLogonErr2；老协议（protocol/LoginConnection、protocol/Test）的 193 UserLogonReq2 回 6 或 5，
 * 再发房间分组 18/19/20、权限 164/166 和登录完成 10。
 */
package stubs.server;

import com.obmelix.protocol.Message;
import com.obmelix.protocol.ProtocolInputStream;
import com.obmelix.util.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

final class LoginServer {
	/** ErrorCodeHelper：103 用户名错，104 密码错，106 第三方凭据错 */
	private static final int ERR_USER = 103, ERR_PASSWORD = 104, ERR_TOKEN = 106;

	private final Store store;

	LoginServer(Store store) {
		this.store = store;
	}

	void listen(ServerSocket server) {
		StubServer.accept(server, new StubServer.Session() {
			@Override
			public void serve(Socket s) throws Exception {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				for (byte[] p; (p = Wire.read(in, 65536)) != null;) {
					if (Wire.main(p) != 103)
						continue;
					int sub = Wire.sub(p);
					if (sub == 1004 || sub == 1005)
						logon(p, sub, out);
					else if (sub == 193)
						oldLogon(p, out, s.getLocalAddress().getHostAddress());
				}
			}
		});
	}

	/** 新协议：包头后是 4 字节包 id，回复原样带回 */
	private void logon(byte[] p, int sub, OutputStream out) throws Exception {
		Wire.In in = new Wire.In(p, 10);
		int packetId = in.i32();
		Store.Account a;
		int err = 0;
		if (sub == 1004) {
			String username = in.str(32);
			in.i32();
			in.i32();
			String password = in.str(64);
			String serial = in.str(64);
			if (username.length() == 0 && password.length() == 0) {
				a = store.guest(serial);
			} else {
				a = store.byName(username);
				if (a == null)
					err = ERR_USER;
				else if (a.password == null || !MD5Util.getMD5(a.password).equalsIgnoreCase(password))
					err = ERR_PASSWORD;
			}
			System.out.println("[login] 用户名 '" + username + "' " + (err == 0 ? "→ 用户 " + a.id : "失败 " + err));
		} else {
			int userId = in.i32();
			String openId = in.str(48);
			String token = in.str(64);
			int platform = in.i32();
			a = store.byId(userId);
			if (a == null)
				err = ERR_USER;
			else if (!openId.equals(a.openId) || !token.equals(a.token) || platform != ("qq".equals(a.platform) ? 1 : 2))
				err = ERR_TOKEN;
			System.out.println("[login] 第三方 " + openId + " 用户 " + userId + (err == 0 ? " 成功" : " 失败 " + err));
		}
		if (err != 0) {
			Wire.send(out, new Wire.Out().i32(packetId).i32(err).i32(0).i32(0).packet(103, 1006));
			return;
		}
		Message.UserLogonSuccess s = success(a);
		Wire.send(out, new Wire.Out().i32(packetId).struct(s).u8(0).u8(0).u8(0).packet(103, 1007));
	}

	private static Message.UserLogonSuccess success(Store.Account a) {
		Message.UserLogonSuccess s = new Message.UserLogonSuccess();
		s.nk = a.gold;
		s.nb = a.point;
		s.nd = a.bean;
		s.userid = a.id;
		s.servertime = (int) (System.currentTimeMillis() / 1000);
		s.headid = a.head;
		s.viplevel = (byte) a.vip;
		s.ngender = (byte) a.gender;
		byte[] nick = Wire.gb(a.nick);
		System.arraycopy(nick, 0, s.cuseralias, 0, Math.min(nick.length, 31));
		return s;
	}

	/** 老协议 UserLogonReq2：按 userid 登录，0 为游客 */
	private void oldLogon(byte[] p, OutputStream out, String host) throws Exception {
		Message.UserLogonReq2 req = (Message.UserLogonReq2) new ProtocolInputStream(p, 10, p.length - 10)
				.readMessage(Message.UserLogonReq2.class);
		String password = new Wire.In(req.cuserpwd, 0).str(64);
		Store.Account a = req.userid == 0 ? store.guest(new Wire.In(req.cSerial, 0).str(req.cSerial.length)) : store.byId(req.userid);
		int err = a == null ? ERR_USER : 0;
		// 老协议对 C 字符串（带结尾的 0）算 MD5，见 protocol/Test2
		if (a != null && req.userid != 0 && (a.password == null || !MD5Util.getMD5(a.password + "\0").equalsIgnoreCase(password)))
			err = ERR_PASSWORD;
		System.out.println("[login] 老协议 用户 " + req.userid + (err == 0 ? " → " + a.id : " 失败 " + err));
		if (err != 0) {
			Message.UserLogonErr e = new Message.UserLogonErr();
			e.errid = err;
			Wire.send(out, new Wire.Out().struct(e).packet(103, 5));
			return;
		}
		Wire.send(out, new Wire.Out().struct(success(a)).packet(103, 6));
		// 房间分组：每个分组带上它的房间列表地址
		Wire.send(out, new Wire.Out().packet(103, 18));
		int index = 0;
		for (Store.VideoGroup g : store.videoGroups) {
			Message.RoomGroupItem item = new Message.RoomGroupItem();
			item.grouid = Integer.parseInt(g.id);
			item.usernum = users(g);
			item.showusernum = 1;
			byte[] name = Wire.gb(g.name);
			System.arraycopy(name, 0, item.cgroupname, 0, Math.min(name.length, 31));
			item.content = ("http://" + host + ":" + store.data.getJSONObject("ports").getInt("hall")
					+ "/roomdata/room2.php?act=roomList&groupid=" + g.id + "&client=android").getBytes("UTF-8");
			item.urllength = (byte) item.content.length;
			Wire.send(out, new Wire.Out().i32(index++).struct(item).packet(103, 19));
		}
		Wire.send(out, new Wire.Out().packet(103, 20));
		Wire.Out rights = new Wire.Out();
		JSONArray rs = store.data.getJSONArray("rights");
		for (int i = 0; i < rs.length(); i++) {
			JSONObject r = rs.getJSONObject(i);
			rights.i16(r.getInt("level")).i16(r.getInt("right")).u8(r.getInt("prio")).i16(r.getInt("sort")).u8(r.getInt("sortPrio"));
		}
		Wire.send(out, rights.packet(103, 164));
		Wire.Out actions = new Wire.Out();
		JSONArray as = store.data.getJSONArray("actions");
		for (int i = 0; i < as.length(); i++) {
			JSONObject r = as.getJSONObject(i);
			actions.i16(r.getInt("action")).u8(r.getInt("type")).i16(r.getInt("src")).i16(r.getInt("to"));
		}
		Wire.send(out, actions.packet(103, 166));
		Wire.send(out, new Wire.Out().packet(103, 10));
	}

	private int users(Store.VideoGroup g) {
		int n = 0;
		for (Store.VideoRoom r : g.rooms)
			n += r.users + GateServer.members(r.id);
		for (Store.VideoGroup sub : g.groups)
			n += users(sub);
		return n;
	}
}
