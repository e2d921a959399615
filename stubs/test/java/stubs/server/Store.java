/*
 * 服务器替身的数据与状态：启动时读入 data.json（账号、视频房间、文字直播间、版本），运行中在内存里
 * 保存新账号、短信验证码、足迹、收藏、点赞、关注、评论和在线的人。所有读写都在本对象上同步。
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {
	static final class Account {
		int id, vip, head, gender;
		long gold, point, bean;
		String username, phone, password, nick;
		/** 游客按设备序列号认人 */
		String serial;
		/** 第三方登录："qq"/"weibo"、openid 和最近一次的 token */
		String platform, openId, token;

		boolean guest() {
			return vip == 1;
		}
	}

	static final class VideoRoom {
		int id, users, anchor, groupId;
		String name, notice, password;
		boolean pic;
	}

	static final class VideoGroup {
		String id, name;
		final List<VideoRoom> rooms = new ArrayList<VideoRoom>();
		final List<VideoGroup> groups = new ArrayList<VideoGroup>();
	}

	static final class Lecturer {
		int id;
		long fans;
		boolean live;
		String level, label, goodAt, introduce;
		final Set<Integer> followers = new HashSet<Integer>();
	}

	static final class LiveMessage {
		long id, time, viewpoint, likes;
		int type;
		boolean key;
		String text, answer;
		final Set<Integer> likers = new HashSet<Integer>();
	}

	static final class Comment {
		long id, viewpoint, time, to;
		int from;
		String fromNick, toNick, text;
	}

	static final class Viewpoint {
		long id, time, reads, likes, flowers;
		int type;
		String title, content;
		final List<Comment> comments = new ArrayList<Comment>();
		final Set<Integer> likers = new HashSet<Integer>();
	}

	static final class TextRoom {
		int id, teacher;
		long moods;
		String gid, introduce;
		final List<LiveMessage> messages = new ArrayList<LiveMessage>();
		final List<Viewpoint> viewpoints = new ArrayList<Viewpoint>();
	}

	static final class TextGroup {
		String id, name;
		final List<TextRoom> rooms = new ArrayList<TextRoom>();
	}

	final JSONObject data;
	final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	final List<VideoGroup> videoGroups = new ArrayList<VideoGroup>();
	VideoGroup serviceGroup, otherGroup;
	final Map<Integer, VideoRoom> videoRooms = new LinkedHashMap<Integer, VideoRoom>();
	final Map<Integer, Lecturer> lecturers = new HashMap<Integer, Lecturer>();
	final List<TextGroup> textGroups = new ArrayList<TextGroup>();
	final Map<Integer, TextRoom> textRooms = new LinkedHashMap<Integer, TextRoom>();
	/** 用户 id → 足迹、收藏的房间 id，新的在前 */
	final Map<Integer, LinkedList<Integer>> footprints = new HashMap<Integer, LinkedList<Integer>>();
	final Map<Integer, LinkedList<Integer>> favourites = new HashMap<Integer, LinkedList<Integer>>();
	/** "reg:手机号"、"find:手机号" → 验证码和过期时间 */
	private final Map<String, Object[]> codes = new HashMap<String, Object[]>();
	/** 找回密码时验证过短信的手机号 → 过期时间 */
	private final Map<String, Long> verified = new HashMap<String, Long>();
	private final Random random = new Random();
	private int nextUserId = 1800100, nextGuestId = 900000001;
	private long nextCommentId = 1;

	private Store(JSONObject data) throws Exception {
		this.data = data;
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			Account a = new Account();
			a.id = u.getInt("id");
			a.username = u.getString("username");
			a.phone = u.optString("phone", null);
			a.password = u.getString("password");
			a.nick = u.getString("nick");
			a.vip = u.getInt("vip");
			a.gold = u.optLong("gold");
			a.point = u.optLong("point");
			a.bean = u.optLong("bean");
			a.head = u.optInt("head");
			a.gender = u.optInt("gender");
			accounts.put(a.id, a);
			nextUserId = Math.max(nextUserId, a.id + 1);
		}
		JSONArray groups = data.getJSONArray("videoGroups");
		for (int i = 0; i < groups.length(); i++)
			videoGroups.add(videoGroup(groups.getJSONObject(i)));
		serviceGroup = videoGroup(data.getJSONObject("serviceGroup"));
		otherGroup = videoGroup(data.getJSONObject("otherGroup"));
		JSONArray ls = data.getJSONArray("lecturers");
		for (int i = 0; i < ls.length(); i++) {
			JSONObject l = ls.getJSONObject(i);
			Lecturer lecturer = new Lecturer();
			lecturer.id = l.getInt("id");
			lecturer.level = l.getString("level");
			lecturer.label = l.getString("label");
			lecturer.goodAt = l.getString("goodAt");
			lecturer.introduce = l.getString("introduce");
			lecturer.fans = l.getLong("fans");
			lecturer.live = l.getBoolean("live");
			lecturers.put(lecturer.id, lecturer);
		}
		JSONArray tgs = data.getJSONArray("textGroups");
		for (int i = 0; i < tgs.length(); i++) {
			JSONObject g = tgs.getJSONObject(i);
			TextGroup group = new TextGroup();
			group.id = g.getString("gid");
			group.name = g.getString("gname");
			JSONArray rooms = g.getJSONArray("rooms");
			for (int j = 0; j < rooms.length(); j++)
				group.rooms.add(textRoom(rooms.getJSONObject(j), group.id));
			textGroups.add(group);
		}
	}

	static Store load() throws Exception {
		String file = System.getProperty("jjcj.server.data");
		InputStream in = file != null ? new FileInputStream(file) : Store.class.getResourceAsStream("data.json");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bytes.write(buf, 0, n);
		in.close();
		return new Store(new JSONObject(bytes.toString("UTF-8")));
	}

	private VideoGroup videoGroup(JSONObject g) throws Exception {
		VideoGroup group = new VideoGroup();
		group.id = g.getString("groupId");
		group.name = g.getString("groupName");
		JSONArray rooms = g.optJSONArray("rooms");
		for (int i = 0; rooms != null && i < rooms.length(); i++) {
			JSONObject r = rooms.getJSONObject(i);
			VideoRoom room = new VideoRoom();
			room.id = r.getInt("id");
			room.name = r.getString("name");
			room.users = r.getInt("users");
			room.anchor = r.getInt("anchor");
			room.pic = r.optBoolean("pic");
			room.password = r.optString("password", "");
			room.notice = r.optString("notice", "");
			room.groupId = Integer.parseInt(group.id);
			group.rooms.add(room);
			videoRooms.put(room.id, room);
		}
		JSONArray subs = g.optJSONArray("groups");
		for (int i = 0; subs != null && i < subs.length(); i++)
			group.groups.add(videoGroup(subs.getJSONObject(i)));
		return group;
	}

	private TextRoom textRoom(JSONObject r, String gid) throws Exception {
		TextRoom room = new TextRoom();
		room.id = r.getInt("rid");
		room.gid = gid;
		room.teacher = r.getInt("teacher");
		room.introduce = r.getString("introduce");
		room.moods = r.getLong("moods");
		JSONArray ms = r.getJSONArray("messages");
		for (int i = 0; i < ms.length(); i++) {
			JSONObject m = ms.getJSONObject(i);
			LiveMessage msg = new LiveMessage();
			msg.id = m.getLong("id");
			msg.time = time(m);
			msg.type = m.getInt("type");
			msg.text = m.getString("text");
			msg.answer = m.optString("answer", "");
			msg.viewpoint = m.optLong("viewpoint");
			msg.likes = m.optLong("likes");
			msg.key = m.optBoolean("key");
			room.messages.add(msg);
		}
		JSONArray vs = r.getJSONArray("viewpoints");
		for (int i = 0; i < vs.length(); i++) {
			JSONObject v = vs.getJSONObject(i);
			Viewpoint vp = new Viewpoint();
			vp.id = v.getLong("id");
			vp.type = v.getInt("type");
			vp.time = time(v);
			vp.title = v.getString("title");
			vp.content = v.getString("content");
			vp.reads = v.optLong("reads");
			vp.likes = v.optLong("likes");
			vp.flowers = v.optLong("flowers");
			JSONArray cs = v.getJSONArray("comments");
			for (int j = 0; j < cs.length(); j++) {
				JSONObject c = cs.getJSONObject(j);
				Comment comment = new Comment();
				comment.id = c.getLong("id");
				comment.viewpoint = vp.id;
				comment.from = c.getInt("user");
				comment.fromNick = nick(comment.from);
				comment.time = time(c);
				comment.to = c.optLong("to");
				comment.toNick = comment.to != 0 ? comment(vp, comment.to).fromNick : nick(room.teacher);
				comment.text = c.getString("text");
				vp.comments.add(comment);
				nextCommentId = Math.max(nextCommentId, comment.id + 1);
			}
			room.viewpoints.add(vp);
		}
		textRooms.put(room.id, room);
		return room;
	}

	/** 数据里的 day（相对今天的天数）和 time 换成毫秒 */
	private static long time(JSONObject o) throws Exception {
		return LocalDate.now().plusDays(o.getInt("day")).atTime(LocalTime.parse(o.getString("time")))
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/*----------------账号----------------*/

	synchronized Account byId(int id) {
		return accounts.get(id);
	}

	/** 用户名、手机号或数字 id */
	synchronized Account byName(String name) {
		for (Account a : accounts.values())
			if (!a.guest() && (name.equals(a.username) || name.equals(a.phone) || name.equals(String.valueOf(a.id))))
				return a;
		return null;
	}

	synchronized String nick(int id) {
		Account a = accounts.get(id);
		return a != null ? a.nick : "";
	}

	/** 同一设备的游客拿到同一个 id */
	synchronized Account guest(String serial) {
		for (Account a : accounts.values())
			if (a.guest() && serial.equals(a.serial))
				return a;
		Account a = new Account();
		a.id = nextGuestId++;
		a.vip = 1;
		a.serial = serial;
		a.nick = "游客" + a.id % 100000;
		accounts.put(a.id, a);
		return a;
	}

	synchronized Account register(String username, String phone, String password) {
		Account a = new Account();
		a.id = nextUserId++;
		a.username = username;
		a.phone = phone;
		a.password = password;
		a.nick = username;
		a.vip = 2;
		accounts.put(a.id, a);
		return a;
	}

	/** 找到或建立绑定这个 openid 的账号，并记下这次的 token */
	synchronized Account bind(String platform, String openId, String token) {
		Account found = null;
		for (Account a : accounts.values())
			if (platform.equals(a.platform) && openId.equals(a.openId))
				found = a;
		if (found == null) {
			found = register(platform + "_" + openId, null, null);
			found.nick = ("qq".equals(platform) ? "QQ用户" : "微博用户") + found.id % 10000;
			found.platform = platform;
			found.openId = openId;
		}
		found.token = token;
		return found;
	}

	/*----------------短信验证码----------------*/

	synchronized String newCode(String purpose, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(purpose + ":" + phone, new Object[] { code, System.currentTimeMillis() + 10 * 60 * 1000 });
		return code;
	}

	/** 对则用掉这个验证码 */
	synchronized boolean useCode(String purpose, String phone, String code) {
		Object[] c = codes.get(purpose + ":" + phone);
		if (c == null || code == null || !c[0].equals(code) || (Long) c[1] < System.currentTimeMillis())
			return false;
		codes.remove(purpose + ":" + phone);
		return true;
	}

	synchronized void setVerified(String phone) {
		verified.put(phone, System.currentTimeMillis() + 10 * 60 * 1000);
	}

	synchronized boolean takeVerified(String phone) {
		Long until = verified.remove(phone);
		return until != null && until >= System.currentTimeMillis();
	}

	/*----------------视频房间----------------*/

	synchronized void footprint(int userId, int roomId) {
		LinkedList<Integer> list = list(footprints, userId);
		list.remove(Integer.valueOf(roomId));
		list.addFirst(roomId);
		while (list.size() > 20)
			list.removeLast();
	}

	/** action 1 收藏，-1 取消 */
	synchronized void favourite(int userId, int roomId, int action) {
		LinkedList<Integer> list = list(favourites, userId);
		list.remove(Integer.valueOf(roomId));
		if (action == 1)
			list.addFirst(roomId);
	}

	static LinkedList<Integer> list(Map<Integer, LinkedList<Integer>> map, int userId) {
		LinkedList<Integer> list = map.get(userId);
		if (list == null)
			map.put(userId, list = new LinkedList<Integer>());
		return list;
	}

	/*----------------文字直播间----------------*/

	synchronized long nextCommentId() {
		return nextCommentId++;
	}

	static Comment comment(Viewpoint vp, long id) {
		for (Comment c : vp.comments)
			if (c.id == id)
				return c;
		return null;
	}

	static Viewpoint viewpoint(TextRoom room, long id) {
		for (Viewpoint v : room.viewpoints)
			if (v.id == id)
				return v;
		return null;
	}
}
