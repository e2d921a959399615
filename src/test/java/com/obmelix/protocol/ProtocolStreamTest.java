package com.obmelix.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.EOFException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class ProtocolStreamTest {

	/** The video-room join request as Test.testCRC builds it, written, checked and read back. */
	@Test
	public void joinRoomRequestRoundTrip() {
		Message.JoinRoomReq req = new Message.JoinRoomReq();
		req.userid = 900002814;
		req.vcbid = 80061;
		req.coremessagever = 10690001;
		Util.strcpy(req.cMacAddr, "62-36-DD-A6-5E-7D");
		Util.strcpy(req.cSerial, "ET1J0gkxStat-8fyhgX1");
		req.time = 1449217309;
		req.crc32 = 15;
		ProtocolOutputStream pos = new ProtocolOutputStream(1000);
		pos.writeMessage(req);
		assertEquals(Message.sizeof(Message.JoinRoomReq.class), pos.size());
		assertEquals((byte) 0xFE, pos.data[0]); // little-endian: 900002814 = 0x35A4EAFE
		assertEquals((byte) 0x35, pos.data[3]);
		int crc = Crc32.crc32(pos.data, pos.size(), 0xA7E0DF30);

		Message.JoinRoomReq back = (Message.JoinRoomReq) new ProtocolInputStream(pos.data, 0, pos.size())
				.readMessage(Message.JoinRoomReq.class);
		assertEquals(80061, back.vcbid);
		assertEquals(1449217309, back.time);
		assertEquals("ET1J0gkxStat-8fyhgX1", Util.toString(back.cSerial));
		assertArrayEquals(req.cMacAddr, back.cMacAddr);
		ProtocolOutputStream again = new ProtocolOutputStream(1000);
		again.writeMessage(back);
		assertEquals(crc, Crc32.crc32(again.data, again.size(), 0xA7E0DF30));
	}

	/** The join answer's wire size counts its nested siege record as the reader reads it. */
	@Test
	public void joinRoomResponseSize() {
		ProtocolInputStream pis = new ProtocolInputStream(new byte[1024], 0, 1024);
		pis.readMessage(new Message.JoinRoomResp());
		assertEquals(pis.offset, Message.sizeof(Message.JoinRoomResp.class));
	}

	/** Two favourites sent at once and the exit on closing reach the gate as whole packets. */
	@Test
	public void roomConnectionSendsWholePackets() throws Exception {
		try (ServerSocket gate = new ServerSocket(0)) {
			RoomConnection conn = new RoomConnection();
			Socket s = join(gate, conn);
			conn.favoriteRoom(7, 80061, 1);
			conn.favoriteRoom(7, 80062, 1);
			conn.close();
			assertEquals("1 28 101:80061/7 101:80062/7 40:7/80061 ", read(s, 10));
		}
	}

	/** The gate closing the room's connection closes it here too and tells the listener. */
	@Test
	public void roomConnectionSeesTheGateClose() throws Exception {
		try (ServerSocket gate = new ServerSocket(0)) {
			List<String> calls = new CopyOnWriteArrayList<String>();
			RoomConnection conn = new RoomConnection();
			conn.setRoomListener((RoomConnection.RoomListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { RoomConnection.RoomListener.class }, (p, m, a) -> calls.add(m.getName())));
			Socket s = join(gate, conn);
			assertEquals("1 28 ", read(s, 2));
			s.close();
			for (int i = 0; i < 100 && calls.isEmpty(); i++)
				Thread.sleep(50);
			assertEquals("[onIOErr]", calls.toString());
			assertTrue(conn.isClosed());
		}
	}

	/** Joins room 80061 as user 7 on the test's own gate; returns the gate's end */
	private static Socket join(ServerSocket gate, RoomConnection conn) throws Exception {
		conn.connectBlock("127.0.0.1", gate.getLocalPort());
		Socket s = gate.accept();
		s.setSoTimeout(5000);
		Message.JoinRoomReq req = new Message.JoinRoomReq();
		req.userid = 7;
		req.vcbid = 80061;
		conn.requestJoinRoom(req);
		return s;
	}

	/** Up to n packets the gate reads: each its subcommand, with the first two ints of favourites and exits */
	private static String read(Socket s, int n) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		String got = "";
		byte[] len = new byte[4];
		for (int i = 0; i < n; i++) {
			try {
				in.readFully(len);
			} catch (EOFException e) {
				break;
			}
			int size = new ProtocolInputStream(len, 0, 4).readInt();
			assertTrue(got + "then length " + size, size >= 10 && size <= 8192);
			byte[] p = Arrays.copyOf(len, size);
			in.readFully(p, 4, size - 4);
			ProtocolInputStream pis = new ProtocolInputStream(p, 0, size);
			Message.MSG_HEADER h = (Message.MSG_HEADER) pis.readMessage(Message.MSG_HEADER.class);
			got += h.subcmd + (h.subcmd == 101 || h.subcmd == 40 ? ":" + pis.readInt() + "/" + pis.readInt() : "") + " ";
		}
		return got;
	}
}
