/*
 * 服务器替身：应用访问的全部 HTTP 接口（api 80、大厅 8081、文字直播网页 80、LBS 2222、统计 9090）。
 * 路径互不重叠，所以每个端口都用这一个处理器。JSON 的键和写法照 service/RoomService、AccountService、
 * UpdateService 和 LoginActivity 的解析；短信网关是替身，验证码打印在服务器的输出上。讲师发消息走 /lecturer/post。
 */
package stubs.server;

import com.obmelix.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class HttpApi implements HttpHandler {
	private final Store store;
	private final TextRoomServer textRooms;
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	HttpApi(Store store, TextRoomServer textRooms) {
		this.store = store;
		this.textRooms = textRooms;
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			// 回给客户端的地址都用它连上来的那个
			String host = ex.getLocalAddress().getAddress().getHostAddress();
			JSONObject body = null;
			if ("POST".equals(ex.getRequestMethod())) {
				String text = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
				body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
			}
			Object reply;
			synchronized (store) {
				reply = route(path, q, body, host);
			}
			if (reply instanceof JSONObject)
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
			else if (reply instanceof String)
				send(ex, 200, "text/plain; charset=utf-8", ((String) reply).getBytes("UTF-8"));
			else if (reply instanceof byte[])
				send(ex, 200, "image/png", (byte[]) reply);
			else
				send(ex, 404, "text/plain", "not found".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private Object route(String path, Map<String, String> q, JSONObject body, String host) throws Exception {
		String act = q.get("act");
		if (path.equals("/tygetweb")) {
			StringBuilder sb = new StringBuilder();
			JSONArray ports = store.data.getJSONObject("ports").getJSONArray("login");
			for (int i = 0; i < ports.length(); i++)
				sb.append(i > 0 ? ";" : "").append(host).append(':').append(ports.getInt(i));
			return sb.append('\n').toString();
		} else if (path.equals("/tygetgate")) {
			return host + ":" + port("gate") + "\n";
		} else if (path.equals("/tygetmedia")) {
			return store.videoRooms.containsKey(toInt(q.get("id"))) ? host + ":" + port("media") + "\n" : null;
		} else if (path.equals("/roomdata/room2.php") && "roomdata".equals(act)) {
			JSONArray groups = new JSONArray();
			for (Store.VideoGroup g : store.videoGroups)
				groups.put(group(g, host));
			return new JSONObject().put("groups", groups).put("service", group(store.serviceGroup, host))
					.put("other", group(store.otherGroup, host));
		} else if (path.equals("/roomdata/room2.php") && "roomList".equals(act)) {
			Store.VideoGroup g = findGroup(q.get("groupid"));
			return g != null ? group(g, host) : null;
		} else if (path.equals("/roomdata/room.php") && "history".equals(act)) {
			int userId = toInt(q.get("userid"));
			return new JSONObject().put("arr", new JSONObject()
					.put("FootPrint", rooms(Store.list(store.footprints, userId), host))
					.put("Collent", rooms(Store.list(store.favourites, userId), host)));
		} else if (path.equals("/androidVersionUpdate.php")) {
			JSONObject v = store.data.getJSONObject("version");
			if (toInt(q.get("version_code")) >= v.getInt("code"))
				return new JSONObject().put("update", false);
			return new JSONObject().put("update", true).put("force", v.getBoolean("force"))
					.put("version", v.getString("name")).put("log", v.getString("log")).put("size", v.getString("size"))
					.put("md5", v.getString("md5"))
					.put("path", "http://" + host + ":" + port("hall") + "/download/jjcj-" + v.getString("name") + ".apk");
		} else if (path.startsWith("/roompic/") || path.startsWith("/test/pic/")) {
			return picture(path, 160, 120, false);
		} else if (path.equals("/test/getimage.php")) {
			return store.lecturers.containsKey(toInt(q.get("tid"))) ? picture("tid" + q.get("tid"), 96, 96, true) : null;
		} else if (path.equals("/test/test.php") && "script".equals(act)) {
			if (q.get("gid") == null) {
				JSONArray groups = new JSONArray();
				for (Store.TextGroup g : store.textGroups)
					groups.put(textGroup(g));
				return new JSONObject().put("groups", groups);
			}
			for (Store.TextGroup g : store.textGroups)
				if (g.id.equals(q.get("gid")))
					return textGroup(g);
			return null;
		} else if (path.startsWith("/mapi/") || path.startsWith("/loginapi/")) {
			return account(path.substring(path.indexOf('/', 1) + 1), q, body);
		} else if (path.equals("/lecturer/post") && body != null) {
			return textRooms.post(body);
		} else if (path.startsWith("/AnalyticStatistics")) {
			return "ok";
		}
		return null;
	}

	/*----------------账号接口----------------*/

	private JSONObject account(String api, Map<String, String> q, JSONObject body) throws Exception {
		if (api.equals("getregmsgcode") || api.equals("GetFindPasswordMsgCode")) {
			boolean reg = api.equals("getregmsgcode");
			String phone = q.get("pnum");
			if (phone == null || !phone.matches("1\\d{10}"))
				return error(2, "手机号码格式不正确");
			if (!keyValid(reg ? "reg" : "find", phone, q.get("key")))
				return error(3, "校验码错误");
			if (reg != (store.byName(phone) == null))
				return error(4, reg ? "该手机号已注册" : "该手机号尚未注册");
			String code = store.newCode(reg ? "reg" : "find", phone);
			System.out.println("[SMS] " + phone + " 验证码 " + code + "（" + (reg ? "注册" : "找回密码") + "，10 分钟内有效）");
			return error(1, "验证码已发送");
		} else if (api.equals("registerMulti")) {
			String username = pick(body, "username");
			String password = pick(body, "password");
			String code = pick(body, "code");
			String key = pick(body, "key");
			if (username == null || username.length() == 0 || password == null || password.length() == 0)
				return error(2, "用户名和密码不能为空");
			if (store.byName(username) != null)
				return error(4, "用户名已存在");
			if (code != null && code.length() > 0) {
				if (!store.useCode("reg", username, code))
					return error(5, "验证码错误或已过期");
			} else if (!keyValid("reg", username, key)) {
				return error(3, "校验码错误");
			}
			Store.Account a = store.register(username, code != null && code.length() > 0 ? username : null, password);
			System.out.println("[api] 注册 " + username + " → 用户 " + a.id);
			return error(1, "注册成功").put("userid", a.id);
		} else if (api.equals("MobileFindPasswordCheckSMS")) {
			String phone = pick(body, "phone");
			if (phone == null || !store.useCode("find", phone, pick(body, "code")))
				return error(5, "验证码错误或已过期");
			store.setVerified(phone);
			return error(1, "验证成功");
		} else if (api.equals("MobileFindPassword")) {
			String phone = pick(body, "phone");
			String password = pick(body, "password");
			Store.Account a = phone != null ? store.byName(phone) : null;
			if (a == null || !store.takeVerified(phone))
				return error(6, "请先验证手机号");
			if (password == null || password.length() == 0)
				return error(2, "密码不能为空");
			a.password = password;
			System.out.println("[api] 用户 " + a.id + " 重设了密码");
			return error(1, "密码修改成功");
		} else if (api.equals("VailUserByQQ") || api.equals("VailUserByWeibo")) {
			boolean qq = api.equals("VailUserByQQ");
			String openId = q.get("openid"), token = q.get("token");
			if (openId == null || openId.length() == 0 || token == null || token.length() == 0)
				return error(2, "授权信息不完整");
			Store.Account a = store.bind(qq ? "qq" : "weibo", openId, token);
			System.out.println("[api] " + (qq ? "QQ" : "微博") + " " + openId + " → 用户 " + a.id);
			return new JSONObject().put("userid", a.id).put("type", qq ? 1 : 2).put("openid", openId).put("token", token);
		}
		return null;
	}

	/** key = MD5(MD5("action=..&account=..&date=yyyyMMdd"))，今天或昨天的都算 */
	private static boolean keyValid(String action, String account, String key) {
		if (key == null)
			return false;
		for (int d = 0; d <= 1; d++) {
			String inner = MD5Util.getMD5("action=" + action + "&account=" + account + "&date="
					+ Wire.date8(System.currentTimeMillis() - d * 86400000L));
			if (MD5Util.getMD5(inner).equalsIgnoreCase(key))
				return true;
		}
		return false;
	}

	private static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("errcode", code).put("errmsg", message);
	}

	private static String pick(JSONObject body, String... keys) {
		for (String k : keys)
			if (body != null && body.has(k) && !body.isNull(k))
				return body.optString(k);
		return null;
	}

	/*----------------房间数据----------------*/

	private JSONObject group(Store.VideoGroup g, String host) throws Exception {
		JSONArray rooms = new JSONArray();
		for (Store.VideoRoom r : g.rooms)
			rooms.put(room(r, host));
		JSONArray groups = new JSONArray();
		for (Store.VideoGroup sub : g.groups)
			groups.put(group(sub, host));
		return new JSONObject().put("groupId", g.id).put("groupName", g.name).put("roomList", rooms).put("groupList", groups);
	}

	private JSONObject room(Store.VideoRoom r, String host) throws Exception {
		return new JSONObject().put("nvcbid", String.valueOf(r.id)).put("cname", r.name)
				.put("croompic", r.pic ? "roompic/" + r.id + ".png" : "")
				.put("ncount", String.valueOf(r.users + GateServer.members(r.id)))
				.put("cgateaddr", host + ":" + port("gate")).put("password", r.password.length() > 0 ? "1" : "0");
	}

	private JSONArray rooms(Iterable<Integer> ids, String host) throws Exception {
		JSONArray a = new JSONArray();
		for (int id : ids)
			if (store.videoRooms.containsKey(id))
				a.put(room(store.videoRooms.get(id), host));
		return a;
	}

	private Store.VideoGroup findGroup(String id) {
		java.util.List<Store.VideoGroup> all = new java.util.ArrayList<Store.VideoGroup>(store.videoGroups);
		all.add(store.serviceGroup);
		all.add(store.otherGroup);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).id.equals(id))
				return all.get(i);
			all.addAll(all.get(i).groups);
		}
		return null;
	}

	private JSONObject textGroup(Store.TextGroup g) throws Exception {
		JSONArray rooms = new JSONArray();
		for (Store.TextRoom r : g.rooms)
			rooms.put(new JSONObject().put("rid", String.valueOf(r.id)).put("roomName", store.nick(r.teacher))
					.put("teacherId", String.valueOf(r.teacher)).put("introduce", r.introduce)
					.put("ncount", String.valueOf(r.moods)));
		return new JSONObject().put("gid", g.id).put("gname", g.name).put("rooms", rooms);
	}

	private int port(String name) throws Exception {
		return store.data.getJSONObject("ports").getInt(name);
	}

	/** 房间图片、讲师头像和消息里的图片：按名字算出颜色的一块图 */
	private byte[] picture(String name, int w, int h, boolean round) throws Exception {
		byte[] png = pictures.get(name);
		if (png == null) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
			g.setColor(round ? Color.WHITE : c);
			g.fillRect(0, 0, w, h);
			g.setColor(round ? c : c.darker());
			if (round)
				g.fillOval(0, 0, w, h);
			else
				g.fillRect(w / 8, h / 4, w * 3 / 4, h / 2);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			pictures.put(name, png = out.toByteArray());
		}
		return png;
	}

	/*----------------工具----------------*/

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** 客户端不编码参数，这里只解 %XX，'+' 原样保留 */
	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1).replace("+", "%2B"), "UTF-8"));
			}
		return q;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
