/*
 * 服务器替身：文字直播间服务器（端口 22806，主命令 108，新协议）。packet/connection/TextRoomConnection
 * 发的每个请求都照 packet/decoder/TextRoomPacketDecoder 读的样子回复：讲师简介、直播和要点消息分页、
 * 观点列表和详情、评论分页、点赞、关注、聊天（推给房间里的每个人）、评论、历史日期和某一天的历史、
 * 进房间（ErrorCodeHelper 的错误码）、心跳、退出，还有讲师发来的直播消息、观点和回答（post）。计数和状态都是真的。
 */
package stubs.server;

import com.obmelix.protocol.Crc32;
import com.obmelix.util.MD5Util;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TextRoomServer {
	private final Store store;
	/** 房间 id → 进了房间的连接 */
	private final Map<Integer, Set<Client>> members = new HashMap<Integer, Set<Client>>();
	/** 房间 id → 今天进房间的次数 */
	private final Map<Integer, Integer> todayJoins = new HashMap<Integer, Integer>();
	private int today = Wire.date8(System.currentTimeMillis());
	/** "房间 id/用户 id" → 这个用户在房间里最近说的一句，讲师回答的就是它 */
	private final Map<String, String> questions = new HashMap<String, String>();

	private static final class Client {
		OutputStream out;
		String host;
		int roomId, userId;
	}

	TextRoomServer(Store store) {
		this.store = store;
	}

	void listen(ServerSocket server) {
		StubServer.accept(server, new StubServer.Session() {
			@Override
			public void serve(Socket s) throws Exception {
				Client c = new Client();
				c.out = s.getOutputStream();
				c.host = s.getLocalAddress().getHostAddress();
				InputStream in = s.getInputStream();
				try {
					for (byte[] p; (p = Wire.read(in, 65536)) != null;)
						if (Wire.main(p) == 108)
							synchronized (store) {
								handle(c, p);
							}
				} finally {
					synchronized (store) {
						leave(c);
					}
				}
			}
		});
	}

	private void handle(Client c, byte[] p) throws Exception {
		int sub = Wire.sub(p);
		Wire.In in = new Wire.In(p, 10);
		byte[] prefix = null;
		if (sub == 10164 || sub == 10166 || sub == 10174)
			prefix = in.raw(16);
		if (sub == 2 || sub == 10121 || sub == 10129)
			return;
		if (sub == 10100) {
			join(c, p, in);
			return;
		}
		int roomId = in.i32(), userId = in.i32();
		Store.TextRoom room = store.textRooms.get(roomId);
		Store.Lecturer lecturer = room != null ? store.lecturers.get(room.teacher) : null;
		Wire.Out o = new Wire.Out();
		switch (sub) {
		case 10105:
			teacher(o, room, lecturer, userId);
			send(c, o.packet(108, 10106));
			break;
		case 10119: {
			in.i32();
			int optype = in.i16();
			boolean done = false;
			if (lecturer != null && !guest(userId))
				done = optype == 1 ? lecturer.followers.add(userId) : lecturer.followers.remove(userId);
			long fans = lecturer != null ? lecturer.fans + lecturer.followers.size() : 0;
			send(c, o.i32(roomId).i32(userId).i16(done ? 1 : 0).i32((int) fans).i16(done ? 0 : 1).packet(108, 10120));
			break;
		}
		case 10123: {
			long id = in.i64();
			Store.LiveMessage m = null;
			for (Store.LiveMessage x : room != null ? room.messages : new ArrayList<Store.LiveMessage>())
				if (x.id == id)
					m = x;
			boolean done = m != null && userId != 0 && m.likers.add(userId);
			if (done)
				m.likes++;
			send(c, o.i32(roomId).i32(userId).i16(done ? 1 : 0).i64(id).i64(m != null ? m.likes : 0)
					.i64(totalLikes(room)).packet(108, 10124));
			break;
		}
		case 10125:
			chat(c, room, roomId, userId, in);
			break;
		case 10133:
		case 10164: {
			in.i32();
			int type = in.i32();
			long anchor = in.i64();
			int start = in.i32(), count = in.i32();
			List<Store.Viewpoint> list = new ArrayList<Store.Viewpoint>();
			for (Store.Viewpoint v : room != null ? room.viewpoints : list)
				if (type == 0 || v.type == type)
					list.add(v);
			list = page(list, anchor, start, count, VIEWPOINT_ID, VIEWPOINT_TIME);
			if (sub == 10164) {
				o.raw(prefix);
				for (Store.Viewpoint v : list)
					viewpoint(o, room, v, c.host);
				send(c, o.packet(108, 10165));
			} else {
				send(c, new Wire.Out().packet(108, 10134));
				for (Store.Viewpoint v : list)
					send(c, viewpoint(new Wire.Out(), room, v, c.host).packet(108, 10135));
				send(c, new Wire.Out().packet(108, 10136));
			}
			break;
		}
		case 10137: {
			long id = in.i64(), commentId = in.i64(), start = in.i64();
			int count = in.i32(), type = in.u8();
			Store.Viewpoint v = room != null ? Store.viewpoint(room, id) : null;
			if (type == 1) {
				if (v != null)
					v.reads++;
				send(c, (v != null ? viewpoint(o, room, v, c.host) : o).packet(108, 10139));
				break;
			}
			List<Store.Comment> list = new ArrayList<Store.Comment>(v != null ? v.comments : new ArrayList<Store.Comment>());
			list = page(list, commentId, (int) start, count > 0 ? count : Integer.MAX_VALUE, COMMENT_ID, COMMENT_ID);
			send(c, new Wire.Out().packet(108, 10138));
			for (Store.Comment cm : list)
				send(c, new Wire.Out().i32(roomId).i32(0).i64(cm.viewpoint).i64(cm.id).i32(cm.from).fixed(cm.fromNick, 32)
						.i16(Wire.gb(cm.text).length).i64(Wire.time14(cm.time)).i64(cm.to).fixed(cm.toNick, 32).u8(1)
						.raw(Wire.gb(cm.text)).packet(108, 10140));
			send(c, new Wire.Out().packet(108, 10141));
			break;
		}
		case 10148: {
			int to = in.i32();
			long id = in.i64();
			int len = in.i16();
			in.i64();
			in.u8();
			long toComment = in.i64();
			String text = new String(in.raw(len), Wire.GB);
			Store.Viewpoint v = room != null ? Store.viewpoint(room, id) : null;
			long commentId = 0;
			if (v != null && !guest(userId) && text.trim().length() > 0) {
				Store.Comment cm = new Store.Comment();
				cm.id = commentId = store.nextCommentId();
				cm.viewpoint = id;
				cm.from = userId;
				cm.fromNick = store.nick(userId);
				cm.time = System.currentTimeMillis();
				cm.to = toComment;
				Store.Comment replied = Store.comment(v, toComment);
				cm.toNick = replied != null ? replied.fromNick : store.nick(to);
				cm.text = text;
				v.comments.add(cm);
				System.out.println("[text] 用户 " + userId + " 评论观点 " + id + "：" + text);
			}
			send(c, o.i32(roomId).i32(userId).i16(commentId != 0 ? 1 : 0).i16(0).i64(commentId).packet(108, 10149));
			break;
		}
		case 10150: {
			long id = in.i64();
			Store.Viewpoint v = room != null ? Store.viewpoint(room, id) : null;
			boolean done = v != null && userId != 0 && v.likers.add(userId);
			if (done)
				v.likes++;
			long total = 0;
			for (Store.Viewpoint x : room != null ? room.viewpoints : new ArrayList<Store.Viewpoint>())
				total += x.likes;
			send(c, o.i32(roomId).i32(userId).i16(done ? 1 : 0).i64(id).i64(v != null ? v.likes : 0).i64(total)
					.packet(108, 10151));
			break;
		}
		case 10158: {
			in.i32();
			in.i16();
			long anchor = in.i64();
			int count = in.i32(), date = in.i32(), start = in.i32();
			List<Store.LiveMessage> list = new ArrayList<Store.LiveMessage>();
			for (Store.LiveMessage m : room != null ? room.messages : list)
				if (Wire.date8(m.time) == date)
					list.add(m);
			list = page(list, anchor, start, count, MESSAGE_ID, MESSAGE_ID);
			// 逐条发，旧的先发；每条和 10167 一样先是 16 字节的前缀和包 id（这个请求没有，填 0）
			send(c, new Wire.Out().packet(108, 10159));
			for (int i = list.size() - 1; i >= 0; i--)
				send(c, message(new Wire.Out().raw(new byte[16]), room, list.get(i), c.host).packet(108, 10160));
			send(c, new Wire.Out().packet(108, 10161));
			break;
		}
		case 10162:
			leave(c);
			break;
		case 10166: {
			in.i32();
			int type = in.i16();
			long anchor = in.i64();
			int count = in.i32();
			List<Store.LiveMessage> list = new ArrayList<Store.LiveMessage>();
			// 要点只给关注了讲师的人
			boolean keyAllowed = lecturer != null && lecturer.followers.contains(userId);
			for (Store.LiveMessage m : room != null ? room.messages : list)
				if (type != 2 || (m.key && keyAllowed))
					list.add(m);
			o.raw(prefix);
			for (Store.LiveMessage m : page(list, anchor, 0, count, MESSAGE_ID, MESSAGE_ID))
				message(o, room, m, c.host);
			send(c, o.packet(108, type == 2 ? 10168 : 10167));
			break;
		}
		case 10174: {
			in.i32();
			int count = in.i32();
			// 有消息的日子，新的在前
			Map<Integer, List<Store.LiveMessage>> days = new HashMap<Integer, List<Store.LiveMessage>>();
			for (Store.LiveMessage m : room != null ? room.messages : new ArrayList<Store.LiveMessage>()) {
				if (!days.containsKey(Wire.date8(m.time)))
					days.put(Wire.date8(m.time), new ArrayList<Store.LiveMessage>());
				days.get(Wire.date8(m.time)).add(m);
			}
			List<Integer> dates = new ArrayList<Integer>(days.keySet());
			Collections.sort(dates, Collections.reverseOrder());
			o.raw(prefix);
			for (int i = 0; i < dates.size() && i < count; i++) {
				List<Store.LiveMessage> day = days.get(dates.get(i));
				long first = Long.MAX_VALUE, last = 0, likes = 0;
				int answers = 0;
				for (Store.LiveMessage m : day) {
					first = Math.min(first, m.time);
					last = Math.max(last, m.time);
					likes += m.likes;
					answers += m.type == 4 ? 1 : 0;
				}
				o.i32(roomId).i32(i + 1).i32(room.teacher).i32(dates.get(i)).i64(Wire.time14(first)).i64(Wire.time14(last))
						.i32((int) likes).i32(answers).i32(day.size());
			}
			send(c, o.packet(108, 10175));
			break;
		}
		default:
			break;
		}
	}

	/** 10100：CRC 照协议本意算（crc 位填 15，登录来源紧跟房间密码，序列号、MAC、IP 不算） */
	private void join(Client c, byte[] p, Wire.In in) throws Exception {
		int userId = in.i32(), roomId = in.i32();
		in.i32();
		in.i32();
		int crc = in.i32();
		in.i32();
		String password = in.str(64);
		in.raw(64 + 64 + 32 + 32);
		int source = in.u8();
		byte[] buf = new byte[283];
		System.arraycopy(p, 10, buf, 0, 152);
		System.arraycopy(new Wire.Out().i32(15).bytes(), 0, buf, 16, 4);
		buf[152] = (byte) source;
		Store.TextRoom room = store.textRooms.get(roomId);
		Store.Account a = store.byId(userId);
		int err = 0;
		if (room == null)
			err = 404;
		else if (Crc32.crc32(buf, buf.length, 0xa7e0df30) != crc)
			err = 505;
		else if (a == null || !(a.guest() ? password.length() == 0
				: source == 1 ? password.equals(a.token) : a.password != null && MD5Util.getMD5(a.password).equalsIgnoreCase(password)))
			err = 203;
		System.out.println("[text] 用户 " + userId + " 进文字直播间 " + roomId + (err == 0 ? "" : " 失败 " + err));
		if (err != 0) {
			send(c, new Wire.Out().i32(userId).i32(roomId).i32(err).i32(0).i32(0).packet(108, 10101));
			return;
		}
		leave(c);
		c.roomId = roomId;
		c.userId = userId;
		if (!members.containsKey(roomId))
			members.put(roomId, new HashSet<Client>());
		members.get(roomId).add(c);
		room.moods++;
		if (today != Wire.date8(System.currentTimeMillis())) {
			today = Wire.date8(System.currentTimeMillis());
			todayJoins.clear();
		}
		todayJoins.put(roomId, todayJoins.containsKey(roomId) ? todayJoins.get(roomId) + 1 : 1);
		send(c, new Wire.Out().i32(userId).i32(roomId).u8(0).u8(0).i16(0).i32(Integer.parseInt(room.gid)).i32(1)
				.i32(room.teacher).i32(0).i32(0).i32(0).i32(0).i32(0).i64(a.gold).i64(a.point).i64(0).i32(0).i32(0)
				.fixed("", 32).fixed(store.nick(room.teacher), 32).fixed("", 128).fixed("", 64).packet(108, 10102));
	}

	private void leave(Client c) {
		if (c.roomId != 0 && members.containsKey(c.roomId))
			members.get(c.roomId).remove(c);
		c.roomId = 0;
	}

	/** 10125 → 10126：公聊推给房间里每个人，私聊只给双方 */
	private void chat(Client c, Store.TextRoom room, int roomId, int userId, Wire.In in) throws Exception {
		int to = in.i32();
		in.u8();
		long time = in.i64();
		int len = in.i16();
		int clientType = in.u8();
		byte[] text = in.raw(len);
		if (room == null || userId == 0)
			return;
		Store.Account from = store.byId(userId), target = store.byId(to);
		byte[] push = new Wire.Out().i32(roomId).i32(userId).fixed(store.nick(userId), 32).i32(from != null ? from.vip : 0)
				.i32(to).fixed(to != 0 ? store.nick(to) : "", 32).i32(target != null ? target.vip : 0).u8(0)
				.i64(time != 0 ? time : Wire.time14(System.currentTimeMillis())).i16(text.length).u8(clientType).raw(text)
				.packet(108, 10126);
		String said = new String(text, Wire.GB);
		System.out.println("[text] 房间 " + roomId + " 用户 " + userId + (to != 0 ? " 对 " + to : "") + "：" + said);
		questions.put(roomId + "/" + userId, said);
		Set<Client> targets = new HashSet<Client>(members.containsKey(roomId) ? members.get(roomId) : new HashSet<Client>());
		targets.add(c);
		for (Client m : targets)
			if (to == 0 || m.userId == to || m.userId == userId || m == c)
				send(m, push);
	}

	/**
	 * 讲师发的一条（讲师用的是讲师客户端，不是这个应用，所以替身从 HTTP 收：HttpApi 的 /lecturer/post）。
	 * type 为 live（直播消息，推 10118）、viewpoint（观点，推 10145）或 answer（回答用户 to 最近说的一句，推 10128）；
	 * 和数据里的消息、观点一样存在房间里，推给房间里的每个人。房间不在或没有可回答的问题时为 null。
	 */
	String post(JSONObject p) throws Exception {
		Store.TextRoom room = store.textRooms.get(p.optInt("room"));
		String type = p.optString("type"), text = p.optString("text");
		int to = p.optInt("to");
		String ask = questions.get(p.optInt("room") + "/" + to);
		if (room == null || !type.matches("live|viewpoint|answer") || (type.equals("answer") && ask == null))
			return null;
		long now = System.currentTimeMillis(), id = 0;
		Store.Viewpoint v = new Store.Viewpoint();
		Store.LiveMessage m = new Store.LiveMessage();
		if (type.equals("viewpoint")) {
			for (Store.Viewpoint x : room.viewpoints)
				id = Math.max(id, x.id);
			v.id = ++id;
			v.type = 1;
			v.time = now;
			v.title = p.optString("title");
			v.content = text;
			room.viewpoints.add(v);
		} else {
			for (Store.LiveMessage x : room.messages)
				id = Math.max(id, x.id);
			m.id = ++id;
			m.time = now;
			m.type = type.equals("answer") ? 4 : 1;
			m.text = type.equals("answer") ? ask : text;
			m.answer = text;
			room.messages.add(m);
		}
		Store.Account lecturer = store.byId(room.teacher), asker = store.byId(to);
		byte[] question = Wire.gb(ask);
		for (Client c : members.containsKey(room.id) ? members.get(room.id) : new HashSet<Client>()) {
			byte[] content = Wire.gb(text.replace("{host}", c.host));
			if (type.equals("viewpoint"))
				send(c, viewpoint(new Wire.Out(), room, v, c.host).packet(108, 10145));
			else if (type.equals("live"))
				send(c, new Wire.Out().i32(room.id).i64(id).i16(0).i16(0).i16(m.type).i16(content.length)
						.i64(Wire.time14(now)).u8(1).raw(content).packet(108, 10118));
			else
				send(c, new Wire.Out().i32(room.id).i32(room.teacher).fixed(store.nick(room.teacher), 32)
						.i32(lecturer != null ? lecturer.vip : 0).i32(to).fixed(store.nick(to), 32).i32(asker != null ? asker.vip : 0)
						.i64(Wire.time14(now)).i16(question.length).i16(content.length).i16(1).u8(1).i64(id)
						.raw(question).raw(content).packet(108, 10128));
		}
		System.out.println("[text] 讲师 " + room.teacher + " 在房间 " + room.id + " 发了 " + type + " " + id + "：" + text);
		return "ok " + id + "\n";
	}

	private void teacher(Wire.Out o, Store.TextRoom room, Store.Lecturer l, int userId) {
		long likes = totalLikes(room);
		Set<Integer> days = new HashSet<Integer>();
		for (Store.LiveMessage m : room != null ? room.messages : new ArrayList<Store.LiveMessage>())
			days.add(Wire.date8(m.time));
		String level = l != null ? l.level : "", label = l != null ? l.label : "", goodAt = l != null ? l.goodAt : "",
				introduce = l != null ? l.introduce : "";
		Integer joins = room != null ? todayJoins.get(room.id) : null;
		o.i32(room != null ? room.id : 0).i32(0).i32(l != null ? l.id : 0).fixed(l != null ? store.nick(l.id) : "", 32).i32(0)
				.i16(Wire.gb(level).length).i16(Wire.gb(label).length).i16(Wire.gb(goodAt).length)
				.i16(Wire.gb(introduce).length).i64(room != null ? room.moods : 0)
				.i64(l != null ? l.fans + l.followers.size() : 0).i64(likes).i64(joins != null ? joins : 0).i64(days.size())
				.i16(l != null && l.live ? 1 : 0).i16(l != null && l.followers.contains(userId) ? 1 : 0)
				.raw(Wire.gb(level)).raw(Wire.gb(label)).raw(Wire.gb(goodAt)).raw(Wire.gb(introduce));
	}

	/** TextRoomLiveListRes 的一条；只有问答（4）带回答 */
	private Wire.Out message(Wire.Out o, Store.TextRoom room, Store.LiveMessage m, String host) {
		byte[] title = Wire.gb(m.text.replace("{host}", host));
		byte[] answer = m.type == 4 ? Wire.gb(m.answer.replace("{host}", host)) : new byte[0];
		return o.i32(room.id).i32((int) m.viewpoint).i32(0).i32(0).fixed(store.nick(room.teacher), 32).i64(m.id).i16(0).i16(0)
				.i16(m.type).i64(m.viewpoint).i16(title.length).i16(answer.length).i64(Wire.time14(m.time)).i64(m.likes).u8(1)
				.raw(title).raw(answer);
	}

	/** TextRoomLiveViewRes 的一条 */
	private Wire.Out viewpoint(Wire.Out o, Store.TextRoom room, Store.Viewpoint v, String host) {
		byte[] title = Wire.gb(v.title), content = Wire.gb(v.content.replace("{host}", host));
		return o.i32(room.id).i32(room.viewpoints.indexOf(v) + 1).i32(v.type).i64(v.id).i16(0).i16(title.length)
				.i16(content.length).i64(Wire.time14(v.time)).i64(v.reads).i64(v.likes).i64(v.comments.size()).i64(v.flowers)
				.u8(1).raw(title).raw(content);
	}

	private long totalLikes(Store.TextRoom room) {
		long n = 0;
		for (Store.LiveMessage m : room != null ? room.messages : new ArrayList<Store.LiveMessage>())
			n += m.likes;
		return n;
	}

	private boolean guest(int userId) {
		Store.Account a = store.byId(userId);
		return a == null || a.guest();
	}

	private interface Key<T> {
		long of(T t);
	}

	private static final Key<Store.LiveMessage> MESSAGE_ID = new Key<Store.LiveMessage>() {
		public long of(Store.LiveMessage m) {
			return m.id;
		}
	};
	private static final Key<Store.Viewpoint> VIEWPOINT_ID = new Key<Store.Viewpoint>() {
		public long of(Store.Viewpoint v) {
			return v.id;
		}
	};
	private static final Key<Store.Viewpoint> VIEWPOINT_TIME = new Key<Store.Viewpoint>() {
		public long of(Store.Viewpoint v) {
			return v.time;
		}
	};
	private static final Key<Store.Comment> COMMENT_ID = new Key<Store.Comment>() {
		public long of(Store.Comment c) {
			return c.id;
		}
	};

	/** 新的在前；anchor 非 0 时只要比它旧的，再跳过 start 条，最多 count 条 */
	private static <T> List<T> page(List<T> items, long anchor, int start, int count, Key<T> id, final Key<T> order) {
		List<T> sorted = new ArrayList<T>(items);
		Collections.sort(sorted, new Comparator<T>() {
			public int compare(T a, T b) {
				return Long.compare(order.of(b), order.of(a));
			}
		});
		if (anchor != 0) {
			int i = 0;
			while (i < sorted.size() && id.of(sorted.get(i)) != anchor)
				i++;
			List<T> older = new ArrayList<T>();
			for (int j = 0; j < sorted.size(); j++)
				if (i < sorted.size() ? j > i : id.of(sorted.get(j)) < anchor)
					older.add(sorted.get(j));
			sorted = older;
		}
		start = Math.max(0, Math.min(start, sorted.size()));
		return new ArrayList<T>(sorted.subList(start, Math.min(sorted.size(), start + Math.max(0, Math.min(count, 1000)))));
	}

	private static void send(Client c, byte[] packet) {
		try {
			Wire.send(c.out, packet);
		} catch (Exception e) {
			System.out.println("[text] 发送失败：" + e);
		}
	}
}
