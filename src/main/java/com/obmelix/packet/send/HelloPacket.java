/*
 * Builds a four-byte handshake body from four raw bytes given at construction; with no prefix or
 * packet ID appended, toBytes yields a 14-byte packet.
 */
package com.obmelix.packet.send;

public class HelloPacket extends SendPacket
{

	private static final short CMD_MAIN = 0x67;
	private static final short CMD_SUB = 0x01;

	private static final int PACKET_SIZE = 4;

	private byte param1;
	private byte param2;
	private byte param3;
	private byte param4;

	public HelloPacket(byte param1, byte param2, byte param3, byte param4)
	{
		super(CMD_MAIN, CMD_SUB);
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
		this.param4 = param4;
	}

	@Override
	public int getPacketSize()
	{
		return PACKET_SIZE;
	}

	@Override
	public boolean appendPacketPrefix()
	{
		return false;
	}

	@Override
	public boolean appendPacketId()
	{
		return false;
	}

	@Override
	public byte[] getBodyBytes()
	{
		// Each parameter fills one byte in constructor order, so param1 lands at offset 0 and
		// param4 at offset 3.
		byte[] body = new byte[PACKET_SIZE];
		
		int index = 0;
		
		body[index] = param1;
		index += 1;
		
		body[index] = param2;
		index += 1;
		
		body[index] = param3;
		index += 1;
		
		body[index] = param4;
		index += 1;

		return body;
	}
}
