package com.obmelix.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmelix.packet.received.ReceivedPacket;
import com.obmelix.packet.received.TextRoomLiveListRes;
import com.obmelix.packet.send.TextRoomLiveChatReq;
import com.obmelix.packet.send.TextRoomLiveListReq;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import org.junit.Test;

public class PacketBytesTest {

	/** A chat request, little-endian on the wire, split as PacketDecoder does and read back. */
	@Test
	public void chatRequestReadBackByReceivedPacket() throws Exception {
		TextRoomLiveChatReq req = new TextRoomLiveChatReq();
		req.setRoomId(80061);
		req.setUserId(900002814);
		req.setToUserId(-2);
		req.setType((byte) 3);
		req.setMessage("大家好 hi");
		byte[] bytes = req.toBytes();
		int bodyLength = 24 + "大家好 hi".getBytes("GB18030").length;
		assertEquals(10 + bodyLength, bytes.length);
		assertEquals(10 + bodyLength, bytes[0]);
		assertEquals(0, bytes[3]);
		assertEquals(0x0a, bytes[4]);
		assertEquals(0x6c, bytes[6]);
		assertEquals((byte) 0x8D, bytes[8]); // subcmd 0x278D, low byte first
		assertEquals(0x27, bytes[9]);

		ByteBuf in = Unpooled.wrappedBuffer(bytes);
		ReceivedPacket header = new ReceivedPacket(in.readBytes(10));
		assertEquals(bytes.length, header.getLength());
		assertEquals(0x6c, header.getMainCmd());
		assertEquals(0x278D, header.getSubCmd());
		ByteBuf body = in.readBytes(header.getBodyLength());
		ReceivedPacket reader = new ReceivedPacket(header, body);
		assertEquals(80061, reader.readInt(body));
		assertEquals(900002814, reader.readInt(body));
		assertEquals(-2, reader.readInt(body));
		assertEquals(3, reader.readByte(body));
		long time = reader.readTime(body); // yyyyMMddHHmmss as a long, back to millis
		assertTrue(Math.abs(System.currentTimeMillis() - time) < 5000);
		short textLen = reader.readShort(body);
		assertEquals(1, reader.readByte(body));
		assertEquals("大家好 hi", reader.readString(body, textLen));
		assertEquals(0, body.readableBytes());
	}

	/** The 12-byte prefix and the id, echoed back, give the id the request callback waits for. */
	@Test
	public void echoedPrefixAndIdMatchRequest() {
		TextRoomLiveListReq req = new TextRoomLiveListReq();
		req.setRoomId(80061);
		byte[] bytes = req.toBytes();
		assertEquals(10 + 12 + 4 + req.getPacketSize(), bytes.length);
		ReceivedPacket header = new ReceivedPacket(Unpooled.wrappedBuffer(bytes, 0, 10));
		TextRoomLiveListRes res = new TextRoomLiveListRes(header, Unpooled.wrappedBuffer(bytes, 10, 16));
		assertEquals(req.getFullPacketId(), res.getPacketId());
		assertTrue(((List<?>) res.getData()).isEmpty());
	}
}
