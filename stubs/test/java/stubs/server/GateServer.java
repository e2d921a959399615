/*
 * 服务器替身：视频房间网关（主命令 105，老协议，protocol/RoomConnection 和 RoomActivity 用）。
 * 进房间（检查 CRC 和房间密码），回房间信息、用户列表（自己在前，主播在麦上）、麦序、房间号、公告（{host} 换成客户端连上的地址）；
 * 聊天转给房间里的人（私聊只给对方），收藏记到用户名下，ping 回 ClientPingResp，进出通知其他人。
 */
package stubs.server;

import com.obmelix.protocol.Crc32;
import com.obmelix.protocol.Message;
import com.obmelix.protocol.ProtocolInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * rooms is static, so every GateServer shares one set of room members; store supplies accounts,
 * rooms, favourites and footprints.
 */
final class GateServer {
	/** 房间 id → 在房间里的连接 */
	private static final Map<Integer, Set<Member>> rooms = new ConcurrentHashMap<Integer, Set<Member>>();

	private final Store store;

	/**
	 * One per connection. info stays null until a join succeeds and is reset by leave, so null
	 * means "not in a room".
	 */
	private static final class Member {
		OutputStream out;
		Message.RoomUserInfo info;
	}

	GateServer(Store store) {
		this.store = store;
	}

	/** 房间里现在的人数 */
	static int members(int roomId) {
		Set<Member> set = rooms.get(roomId);
		// A room that no one has ever joined counts 0. Rooms that were emptied keep their set,
		// which also counts 0.
		return set == null ? 0 : set.size();
	}

	void listen(ServerSocket server) {
		StubServer.accept(server, new StubServer.Session() {
			@Override
			public void serve(Socket s) throws Exception {
				Member m = new Member();
				m.out = s.getOutputStream();
				InputStream in = s.getInputStream();
				try {
					// Reads packets of at most 8192 bytes until Wire.read returns null at end of
					// stream. Packets whose main command is not 105 are skipped, and a false from
					// handle ends the loop.
					for (byte[] p; (p = Wire.read(in, 8192)) != null;)
						if (Wire.main(p) == 105 && !handle(m, p, s.getLocalAddress().getHostAddress()))
							break;
				} catch (IOException e) {
					// 连接断了或包长不对，当作离开（客户端关闭时发的 UserExitRoomInfo 是子命令 40）
				} finally {
					// Runs in finally, so the room hears of the exit whether the client sent 40,
					// closed, or sent a bad length.
					leave(m);
				}
			}
		});
	}

	/** 返回 false 表示离开 */
	private boolean handle(Member m, byte[] p, String host) throws Exception {
		// The body starts after the 10-byte header and is read as the struct that matches the
		// subcommand.
		ProtocolInputStream in = new ProtocolInputStream(p, 10, p.length - 10);
		// Unknown subcommands are ignored and the connection stays open.
		switch (Wire.sub(p)) {
		case 28:
			join(m, p, (Message.JoinRoomReq) in.readMessage(Message.JoinRoomReq.class), host);
			break;
		case 2: {
			// Pings are answered with 3 even before a join.
			Message.ClientPing ping = (Message.ClientPing) in.readMessage(Message.ClientPing.class);
			Message.ClientPingResp resp = new Message.ClientPingResp();
			resp.userid = ping.userid;
			resp.roomid = ping.roomid;
			Wire.send(m.out, new Wire.Out().struct(resp).packet(105, 3));
			break;
		}
		case 47:
			// Chat from a connection that has not joined is dropped.
			if (m.info != null)
				chat(m, (Message.RoomChatMsg) in.readMessage(Message.RoomChatMsg.class), in);
			break;
		case 101: {
			Message.FavoriteRoomReq req = (Message.FavoriteRoomReq) in.readMessage(Message.FavoriteRoomReq.class);
			Message.FavoriteRoomResp resp = new Message.FavoriteRoomResp();
			resp.vcbid = req.vcbid;
			resp.actionid = req.actionid;
			// A favourite is stored only for the joined member's own user id and an existing room.
			// Otherwise errorid is 1, but a 102 answer is sent either way.
			if (m.info != null && req.userid == m.info.userid && store.videoRooms.containsKey(req.vcbid)) {
				store.favourite(req.userid, req.vcbid, req.actionid);
				System.out.println("[gate] 用户 " + req.userid + (req.actionid == 1 ? " 收藏 " : " 取消收藏 ") + req.vcbid);
			} else {
				resp.errorid = 1;
			}
			Wire.send(m.out, new Wire.Out().struct(resp).packet(105, 102));
			break;
		}
		case 40:
			// Ending the loop here lets the finally block run leave.
			return false;
		default:
			break;
		}
		return true;
	}

	private void join(Member m, byte[] p, Message.JoinRoomReq req, String host) throws Exception {
		// Util.crc32：整个请求体、crc32 位填 15
		byte[] body = new byte[p.length - 10];
		System.arraycopy(p, 10, body, 0, body.length);
		// The client computed its checksum while the field at offset 16 still held 15. The copy
		// restores that value before recomputing, or every join would fail with 505.
		System.arraycopy(new Wire.Out().i32(15).bytes(), 0, body, 16, 4);
		Store.VideoRoom room = store.videoRooms.get(req.vcbid);
		Store.Account a = store.byId(req.userid);
		String roomPassword = new Wire.In(req.croompwd, 0).str(req.croompwd.length);
		int err = 0;
		// The checks run in order, and the first failure wins: room missing gives 404, bad
		// checksum 505, unknown user 203, wrong password 201. A wrong password is only checked
		// when the room has one. For example, a bad checksum sent to a missing room reports 404.
		if (room == null)
			err = 404;
		else if (Crc32.crc32(body, body.length, 0xA7E0DF30) != req.crc32)
			err = 505;
		else if (a == null)
			err = 203;
		else if (room.password.length() > 0 && !room.password.equals(roomPassword))
			err = 201;
		System.out.println("[gate] 用户 " + req.userid + " 进视频房间 " + req.vcbid + (err == 0 ? "" : " 失败 " + err));
		// A failed join answers with 29 and returns before leave, so any earlier room membership
		// stays as it was.
		if (err != 0) {
			Message.JoinRoomErr e = new Message.JoinRoomErr();
			e.userid = req.userid;
			e.vcbid = req.vcbid;
			e.errid = err;
			Wire.send(m.out, new Wire.Out().struct(e).packet(105, 29));
			return;
		}
		// Leaving first means switching rooms, or joining twice, tells the old room and never puts
		// the member in two sets.
		leave(m);
		m.info = userInfo(a, room);
		Message.JoinRoomResp resp = new Message.JoinRoomResp();
		resp.userid = a.id;
		resp.vcbid = room.id;
		resp.groupid = room.groupId;
		resp.runstate = 1;
		resp.creatorid = room.anchor;
		resp.nk = a.gold;
		resp.nb = a.point;
		copy(resp.cname, room.name);
		// The media address uses the address the client actually reached, plus the media port from
		// the store's data.
		copy(resp.cmediaaddr, host + ":" + store.data.getJSONObject("ports").getInt("media"));
		Wire.send(m.out, new Wire.Out().struct(resp).packet(105, 30));
		// 用户列表：自己在前，主播在麦上（pubmicindex 0），其余不在麦上
		List<Message.RoomUserInfo> users = new ArrayList<Message.RoomUserInfo>();
		users.add(m.info);
		Store.Account anchor = store.byId(room.anchor);
		// The anchor is added only when it is someone other than the joiner, who is already first.
		if (anchor != null && anchor.id != a.id)
			users.add(userInfo(anchor, room));
		Set<Member> set = rooms.computeIfAbsent(room.id, k -> new CopyOnWriteArraySet<Member>());
		// Others already in the room are listed unless they are the joiner or the anchor, who are
		// listed already.
		for (Member other : set)
			if (other.info.userid != a.id && other.info.userid != room.anchor)
				users.add(other.info);
		// Users go out 55 per 34 packet, each packet prefixed by its count. For example, 120 users
		// give packets of 55, 55 and 10.
		for (int i = 0; i < users.size(); i += 55) {
			List<Message.RoomUserInfo> part = users.subList(i, Math.min(users.size(), i + 55));
			Wire.Out o = new Wire.Out().i32(part.size());
			for (Message.RoomUserInfo u : part)
				o.struct(u);
			Wire.send(m.out, o.packet(105, 34));
		}
		Wire.send(m.out, new Wire.Out().packet(105, 35));
		Message.RoomPubMicState mic = new Message.RoomPubMicState();
		mic.userid = room.anchor;
		// The mic list holds a single entry: the anchor.
		Wire.send(m.out, new Wire.Out().i32(1).struct(mic).packet(105, 37));
		Message.CMDRoomAndSubRoomIdNoty ids = new Message.CMDRoomAndSubRoomIdNoty();
		ids.roomid = room.id;
		Wire.send(m.out, new Wire.Out().struct(ids).packet(105, 216));
		if (room.notice.length() > 0) {
			// The text carries a trailing \0, and the 16-bit length counts it. The packet is laid
			// out as room id, byte 2, length, text.
			byte[] text = Wire.gb(room.notice.replace("{host}", host) + "\0");
			Wire.send(m.out, new Wire.Out().i32(room.id).u8(2).i16(text.length).raw(text).packet(105, 70));
		}
		byte[] came = new Wire.Out().struct(m.info).packet(105, 36);
		// Others are told before the joiner is added to the set, so the joiner never receives its
		// own 36.
		for (Member other : set)
			send(other, came);
		set.add(m);
		// Guests leave no footprint.
		if (!a.guest())
			store.footprint(a.id, room.id);
	}

	/** 47 → 49：公聊给房间里其他人，私聊只给对方；发送者自己已经显示了 */
	private void chat(Member m, Message.RoomChatMsg msg, ProtocolInputStream in) throws Exception {
		// The length is clamped to 0..8192. For example, textlen -5 reads 0 bytes and 20000 reads
		// 8192.
		msg.content = in.readBytes(Math.max(0, Math.min(msg.textlen, 8192)));
		Store.Account a = store.byId(m.info.userid);
		// Dropped without reply when the sender or room differs from the joined ones, when the
		// account is gone, or when a guest chats outside room 10000.
		if (msg.srcid != m.info.userid || msg.vcbid != m.info.vcbid || a == null || (a.guest() && msg.vcbid != 10000))
			return;
		System.out.println("[gate] 房间 " + msg.vcbid + " 用户 " + msg.srcid + (msg.toid != 0 ? " 对 " + msg.toid : "") + "："
				+ new Wire.In(msg.content, 0).str(msg.content.length));
		byte[] packet = new Wire.Out().struct(msg).packet(105, 49);
		// A private message goes to every member with the target user id; the sender is skipped in
		// both cases.
		for (Member other : rooms.get(msg.vcbid))
			if (other != m && (msg.toid == 0 || other.info.userid == msg.toid))
				send(other, packet);
	}

	private void leave(Member m) {
		if (m.info == null)
			return;
		Set<Member> set = rooms.get(m.info.vcbid);
		// The exit goes out only when m was actually in the set, so a second call sends nothing.
		if (set != null && set.remove(m)) {
			Message.UserExitRoomInfo exit = new Message.UserExitRoomInfo();
			exit.userid = m.info.userid;
			exit.vcbid = m.info.vcbid;
			byte[] packet = new Wire.Out().struct(exit).packet(105, 40);
			for (Member other : set)
				send(other, packet);
			System.out.println("[gate] 用户 " + exit.userid + " 离开视频房间 " + exit.vcbid);
		}
		m.info = null;
	}

	private static Message.RoomUserInfo userInfo(Store.Account a, Store.VideoRoom room) {
		Message.RoomUserInfo u = new Message.RoomUserInfo();
		u.userid = a.id;
		u.vcbid = room.id;
		u.viplevel = (byte) a.vip;
		u.sexect = (byte) a.gender;
		// The anchor sits at mic index 0; everyone else gets 0xff, which is the byte -1.
		u.pubmicindex = (byte) (a.id == room.anchor ? 0 : 0xff);
		u.headicon = a.head;
		// Seconds since the epoch, cut to int.
		u.cometime = (int) (System.currentTimeMillis() / 1000);
		copy(u.useralias, a.nick);
		return u;
	}

	private static void copy(byte[] field, String s) {
		byte[] b = Wire.gb(s);
		// At most field.length - 1 bytes are copied, leaving the last byte as it was. For example,
		// a 40-byte name in a 32-byte field copies 31 bytes.
		System.arraycopy(b, 0, field, 0, Math.min(b.length, field.length - 1));
	}

	private static void send(Member m, byte[] packet) {
		// Errors are logged rather than thrown, so a broken peer does not stop delivery to the
		// rest of the room.
		try {
			Wire.send(m.out, packet);
		} catch (Exception e) {
			System.out.println("[gate] 发送失败：" + e);
		}
	}
}
