/*
 * Checks the packet layer at byte level. Requests built with toBytes are read back through
 * ReceivedPacket, decoders get hand-made buffers, callbacks are cancelled or timed out, and real
 * sockets carry logins and a room exit. Unpooled allocators expose metrics, so a used-memory
 * figure of zero shows that every ByteBuf taken from them was released. Result, a ValueCallBack
 * that keeps its value and error codes, is the sink that the asynchronous tests poll with waitFor.
 */
package com.obmelix.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmelix.AppTestCase;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.TextRoomLike;
import com.obmelix.packet.connection.ConnectionConfiguration;
import com.obmelix.packet.connection.HostAddress;
import com.obmelix.packet.connection.LoginConnection;
import com.obmelix.packet.connection.TextRoomConnection;
import com.obmelix.packet.decoder.LoginPacketDecoder;
import com.obmelix.packet.decoder.TextRoomPacketDecoder;
import com.obmelix.packet.received.ReceivedPacket;
import com.obmelix.packet.received.TextRoomLiveListRes;
import com.obmelix.packet.send.TextRoomLiveChatReq;
import com.obmelix.packet.send.TextRoomLiveListReq;
import com.obmelix.packet.send.TextRoomTeacherReq;
import com.obmelix.util.MD5Util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import stubs.server.StubServers;

public class PacketBytesTest extends AppTestCase {

	/** A chat request, little-endian on the wire, split as PacketDecoder does and read back from a direct buffer. */
	@Test
	public void chatRequestReadBackByReceivedPacket() throws Exception {
		TextRoomLiveChatReq req = new TextRoomLiveChatReq();
		req.setRoomId(80061);
		req.setUserId(900002814);
		req.setToUserId(-2);
		req.setType((byte) 3);
		req.setMessage("大家好 hi");
		byte[] bytes = req.toBytes();
		// The body is 24 fixed bytes plus the GB18030 text. "大家好 hi" takes 6 + 1 + 2 = 9 bytes, so
		// the body is 33 bytes and the packet with its 10-byte header is 43.
		int bodyLength = 24 + "大家好 hi".getBytes("GB18030").length;
		assertEquals(10 + bodyLength, bytes.length);
		// The length is a little-endian int in bytes 0 to 3: 43 fits in byte 0, so byte 3 is 0.
		// Byte 4 holds 0x0a, and the main command 0x6c starts at byte 6.
		assertEquals(10 + bodyLength, bytes[0]);
		assertEquals(0, bytes[3]);
		assertEquals(0x0a, bytes[4]);
		assertEquals(0x6c, bytes[6]);
		assertEquals((byte) 0x8D, bytes[8]); // subcmd 0x278D, low byte first
		assertEquals(0x27, bytes[9]);

		// Direct buffers with metrics: every readBytes copy must be released for used memory to
		// return to zero at the end.
		UnpooledByteBufAllocator alloc = new UnpooledByteBufAllocator(true);
		ByteBuf in = alloc.directBuffer().writeBytes(bytes);
		// The first 10 bytes form the header, which gives the total length, both commands and the
		// body length.
		ReceivedPacket header = new ReceivedPacket(in.readBytes(10));
		assertEquals(bytes.length, header.getLength());
		assertEquals(0x6c, header.getMainCmd());
		assertEquals(0x278D, header.getSubCmd());
		ByteBuf body = in.readBytes(header.getBodyLength());
		// The body fields are read in order: room id, user id, target user -2, type, send time,
		// text length, a byte equal to 1, then the text.
		ReceivedPacket reader = new ReceivedPacket(header, body);
		assertEquals(80061, reader.readInt(body));
		assertEquals(900002814, reader.readInt(body));
		assertEquals(-2, reader.readInt(body));
		assertEquals(3, reader.readByte(body));
		long time = reader.readTime(body); // yyyyMMddHHmmss as a long, back to millis
		// The time is set when toBytes runs, so it must lie within 5 s of now.
		assertTrue(Math.abs(System.currentTimeMillis() - time) < 5000);
		short textLen = reader.readShort(body);
		assertEquals(1, reader.readByte(body));
		// readString decodes textLen bytes, 9 here, back into the same text.
		assertEquals("大家好 hi", reader.readString(body, textLen));
		assertEquals(0, body.readableBytes());
		body.release();
		in.release();
		assertEquals(0, alloc.metric().usedDirectMemory() + alloc.metric().usedHeapMemory()); // no field left a buffer
	}

	/** The 12-byte prefix and the id, echoed back, give the id the request callback waits for. */
	@Test
	public void echoedPrefixAndIdMatchRequest() {
		TextRoomLiveListReq req = new TextRoomLiveListReq();
		req.setRoomId(80061);
		byte[] bytes = req.toBytes();
		// 10 header bytes, the 12-byte prefix and the 4-byte id come before the request's own
		// fields.
		assertEquals(10 + 12 + 4 + req.getPacketSize(), bytes.length);
		ReceivedPacket header = new ReceivedPacket(Unpooled.wrappedBuffer(bytes, 0, 10));
		// The 16 bytes after the header are the prefix and the id; no list entries follow, so
		// getData is an empty list.
		TextRoomLiveListRes res = new TextRoomLiveListRes(header, Unpooled.wrappedBuffer(bytes, 10, 16));
		assertEquals(req.getFullPacketId(), res.getPacketId());
		assertTrue(((List<?>) res.getData()).isEmpty());
	}

	/** A packet the decoder does not take (the text room's 108 at the login decoder) leaves no buffer behind. */
	@Test
	public void packetNotAcceptedIsReleased() {
		TextRoomTeacherReq req = new TextRoomTeacherReq();
		req.setRoomId(1001);
		UnpooledByteBufAllocator alloc = new UnpooledByteBufAllocator(false);
		// EmbeddedChannel runs the decoder without a network; a heap usage of zero after
		// writeInbound shows that the rejected buffer was released.
		EmbeddedChannel channel = new EmbeddedChannel(new LoginPacketDecoder());
		channel.writeInbound(alloc.heapBuffer().writeBytes(req.toBytes()));
		assertEquals(0, alloc.metric().usedHeapMemory());
	}

	/** A request that failed, or was cancelled, before its deadline does not time out later. */
	@Test
	public void noTimeOutAfterErrorOrCancel() throws Exception {
		Timer timer = new Timer();
		Result result = new Result();
		// Both callbacks share the timer with 100 ms deadlines. One fails at once and the other is
		// cancelled, so after 400 ms only -1001 may appear, with no -1004 time-out.
		new RequestPacketCallBack("1", result, 100, timer).onError(-1001, "send failed");
		new RequestPacketCallBack("2", result, 100, timer).setCancel();
		Thread.sleep(400);
		// Idling the main looper runs any work posted there before the errors are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(-1001), result.errors);
		// Cancelling ends the timer's thread.
		timer.cancel();
	}

	/** A like that timed out without an answer, then the same like again: the answer reaches the new one. */
	@Test
	public void likeAgainAfterTimeOut() throws Exception {
		TextRoomPacketDecoder decoder = new TextRoomPacketDecoder(null, null);
		Result first = new Result(), second = new Result();
		// The first like times out after 100 ms with -1004; the same message id is then registered
		// again with a 30 s deadline.
		decoder.addMessageLikeCallBackFilter(10010007L, first, 100);
		waitFor("the time-out", () -> first.errors.contains(-1004));
		decoder.addMessageLikeCallBackFilter(10010007L, second, 30000);
		// The answer is 44 bytes. The header holds length 44, a byte 10, a byte 0, main command
		// 108 and sub command 10124. The body holds room 1001, user 900000001, a short 1, message
		// id 10010007 and the longs 4 and 9: 4 + 4 + 2 + 8 + 8 + 8 = 34.
		ByteBuf answer = Unpooled.buffer().writeIntLE(44).writeByte(10).writeByte(0).writeShortLE(108).writeShortLE(10124)
				.writeIntLE(1001).writeIntLE(900000001).writeShortLE(1).writeLongLE(10010007L).writeLongLE(4).writeLongLE(9);
		// readBytes(10) takes the header and leaves 34 body bytes in answer; the answer must reach
		// second, not the timed-out first.
		decoder.parsePacket(new ReceivedPacket(answer.readBytes(10)), answer);
		waitFor("the like's answer", () -> second.value != null);
		assertEquals(10010007L, ((TextRoomLike) second.value).getMessageId());
	}

	/** Two logins, one after the other, on one open login connection both get their answer. */
	@Test
	public void secondLoginOnOneConnection() throws Exception {
		LoginConnection connection = new LoginConnection(Arrays.asList(new HostAddress(StubServers.HOST, 7401)));
		Result first = new Result(), second = new Result();
		connection.loginByUserName("lisi", MD5Util.getMD5("lisi1234"), first);
		waitFor("the first login", () -> first.value != null);
		connection.loginByUserName("lisi", MD5Util.getMD5("lisi1234"), second);
		// The wait ends on either outcome, so a failed second login shows up as an error code.
		waitFor("the second login", () -> second.value != null || !second.errors.isEmpty());
		assertTrue(second.errors.isEmpty());
		connection.close();
	}

	/** Leaving a text room sends the exit (10162) before the socket closes. */
	@Test
	public void exitReachesServerBeforeClose() throws Exception {
		// Port 0 lets the system pick a free port, and the connection is pointed at it so that the
		// test reads raw bytes.
		try (ServerSocket server = new ServerSocket(0)) {
			TextRoomConnection connection = new TextRoomConnection(1001, 900000001, new ConnectionConfiguration(
					Arrays.asList(new HostAddress(StubServers.HOST, server.getLocalPort()))), null);
			Result connected = new Result();
			connection.connectServer(connected);
			// accept blocks until connectServer's socket arrives, and the 20 s read timeout bounds
			// the wait for the exit bytes.
			Socket s = server.accept();
			s.setSoTimeout(20000);
			waitFor("the connection", () -> connected.done);
			connection.requestExitRoom();
			byte[] exit = new byte[18];
			InputStream in = s.getInputStream();
			// Reads until 18 bytes have arrived or the stream ends; bytes that never arrive stay
			// zero and fail the asserts.
			for (int n = 0, r; n < exit.length && (r = in.read(exit, n, exit.length - n)) > 0; n += r)
				;
			// Bytes 8 and 9 hold the sub command low byte first, and bytes 10 and 11 hold the low
			// 16 bits of room id 1001.
			assertEquals(10162, (exit[8] & 0xff) | (exit[9] & 0xff) << 8);
			assertEquals(1001, (exit[10] & 0xff) | (exit[11] & 0xff) << 8);
		}
	}

	/** A callback that keeps what it is given. */
	static class Result implements ValueCallBack {
		/**
		 * volatile fields and a copy-on-write list make the values written by callback threads
		 * visible to the polling test thread.
		 */
		volatile Object value;
		volatile boolean done;
		final List<Integer> errors = new CopyOnWriteArrayList<>();

		public void onSuccess(Object value) {
			this.value = value;
			// done is set after value, so a reader that sees done also sees the value.
			done = true;
		}

		public void onError(int code, String message) {
			errors.add(code);
		}
	}
}
