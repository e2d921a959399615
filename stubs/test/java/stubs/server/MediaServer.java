/*
 * 服务器替身：媒体服务器（主命令 301，protocol/MediaConnection 用）。收 hello、注册/注销接收
 * （RegisteSink/UnRegisteSink，按房间的主播）、保活；注册后按实时速度推自己生成的帧：视频 pt 99
 * （320x240，每秒 10 帧，每 10 帧一个关键帧 type 1，Annex-B 起始码的 NAL，大帧分包），音频 pt 97
 * （每 20 ms 一个 48 kHz 立体声 Opus 包）。视频在前，音频等第一帧视频发出后再发。
 */
package stubs.server;

import com.obmelix.protocol.Message;
import com.obmelix.protocol.ProtocolInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

final class MediaServer {
	private static final int VIDEO = 99, AUDIO = 97, MAX_PAYLOAD = 8192 - 42;

	private final Store store;

	MediaServer(Store store) {
		this.store = store;
	}

	void listen(ServerSocket server) {
		StubServer.accept(server, new StubServer.Session() {
			@Override
			public void serve(final Socket s) throws Exception {
				final Set<Integer> sinks = new HashSet<Integer>();
				final int[] ids = new int[2];
				final OutputStream out = s.getOutputStream();
				Thread stream = null;
				InputStream in = s.getInputStream();
				try {
					for (byte[] p; (p = Wire.read(in, 8192)) != null;) {
						int sub = Wire.sub(p);
						if (Wire.main(p) != 301 || (sub != 3 && sub != 4))
							continue;
						Message.TcpVideo_RegisteSink req = (Message.TcpVideo_RegisteSink) new ProtocolInputStream(p, 10,
								p.length - 10).readMessage(Message.TcpVideo_RegisteSink.class);
						Store.VideoRoom room = store.videoRooms.get(req.roomid);
						if (room == null || room.anchor != req.userid)
							continue;
						synchronized (sinks) {
							boolean changed = sub == 3 ? sinks.add(req.pt) : sinks.remove(req.pt);
							if (changed)
								System.out.println("[media] 房间 " + req.roomid + " 主播 " + req.userid + (sub == 3 ? " 开始" : " 停止")
										+ (req.pt == VIDEO ? "视频" : "音频"));
						}
						ids[0] = req.userid;
						ids[1] = req.roomid;
						if (stream == null) {
							stream = new Thread(new Runnable() {
								public void run() {
									stream(s, out, sinks, ids);
								}
							}, "media-stream");
							stream.setDaemon(true);
							stream.start();
						}
					}
				} finally {
					s.close();
				}
			}
		});
	}

	/** 每 20 ms 一拍：每 5 拍一帧视频，每拍一个音频包 */
	private static void stream(Socket s, OutputStream out, Set<Integer> sinks, int[] ids) {
		long start = System.currentTimeMillis();
		int frame = 0, audioTs = 0;
		boolean video = false, videoSent = false;
		try {
			for (long tick = 0; !s.isClosed(); tick++) {
				boolean wantVideo, wantAudio;
				synchronized (sinks) {
					wantVideo = sinks.contains(VIDEO);
					wantAudio = sinks.contains(AUDIO);
				}
				if (!wantVideo)
					video = false;
				if (wantVideo && tick % 5 == 0) {
					// 刚开始收视频的先给关键帧
					boolean key = !video || frame % 10 == 0;
					sendFrame(out, ids[1], frame, key);
					frame++;
					video = videoSent = true;
				}
				if (wantAudio && (videoSent || !wantVideo)) {
					byte[] opus = new byte[80];
					opus[0] = (byte) 0xFC;
					for (int i = 1; i < opus.length; i++)
						opus[i] = (byte) (i * 13 + audioTs / 960);
					Wire.send(out, header(ids[1], audioTs, AUDIO, opus.length, 1, 0, opus.length).raw(opus).packet(301, 5));
					audioTs += 960;
				}
				long next = start + (tick + 1) * 20;
				Thread.sleep(Math.max(1, next - System.currentTimeMillis()));
			}
		} catch (Exception e) {
			// 客户端断开
		}
	}

	/** 一帧 H.264（Annex-B）：关键帧带 SPS、PPS 和 IDR，其余是 P 帧；第一包前 8 字节是宽、高、类型 */
	private static void sendFrame(OutputStream out, int roomId, int frame, boolean key) throws Exception {
		Wire.Out data = new Wire.Out();
		if (key)
			data.raw(new byte[] { 0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x0D, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80 });
		data.raw(new byte[] { 0, 0, 0, 1, (byte) (key ? 0x65 : 0x41) });
		int size = key ? 12000 : 1500;
		for (int i = 0; i < size; i++)
			data.u8((i * 31 + frame * 7) | 1);
		byte[] bytes = data.bytes();
		int first = MAX_PAYLOAD - 8, count = 1 + Math.max(0, (bytes.length - first + MAX_PAYLOAD - 1) / MAX_PAYLOAD);
		int ts = frame * 9000;
		int len = Math.min(first, bytes.length);
		Wire.Out o = header(roomId, ts, VIDEO, bytes.length, count, 0, len + 8).i16(320).i16(240).i32(key ? 1 : 0);
		Wire.send(out, o.raw(java.util.Arrays.copyOfRange(bytes, 0, len)).packet(301, 5));
		for (int off = len, idx = 1; off < bytes.length; off += len, idx++) {
			len = Math.min(MAX_PAYLOAD, bytes.length - off);
			o = header(roomId, ts, VIDEO, bytes.length, count, idx, len);
			Wire.send(out, o.raw(java.util.Arrays.copyOfRange(bytes, off, off + len)).packet(301, 5));
		}
	}

	/** TcpVideo_FrameData 的定长部分 */
	private static Wire.Out header(int roomId, int ts, int pt, int frameLen, int count, int idx, int pktLen) {
		return new Wire.Out().i32(roomId).i32(ts).i32(pt).i32(roomId).i32(frameLen).i32(count).i32(idx).i32(pktLen);
	}
}
