package com.obmelix.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
}
