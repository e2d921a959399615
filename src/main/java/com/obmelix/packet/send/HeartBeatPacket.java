/*
 * Builds a heartbeat request that carries a user ID and a room ID. It appends no packet prefix or
 * packet ID, so SendPacket.toBytes emits only the 10-byte header and this 8-byte body, 18 bytes in
 * all.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

public class HeartBeatPacket extends SendPacket
{
	private static final short CMD_MAIN = 0x6c;
	private static final short CMD_SUB = 0x02;
	
	private static final int PACKET_SIZE = 8;
	
	private int roomId;
	private int userId;
	
	public HeartBeatPacket(int roomId, int userId)
	{
		super(CMD_MAIN, CMD_SUB);
		this.roomId = roomId;
		this.userId = userId;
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
		byte[] body = new byte[PACKET_SIZE];
		
		int index = 0;
		byte[] temp;
		
		// The user ID goes first and the room ID second, the reverse of the constructor's argument
		// order.
		temp = TypeUtil.toBytes(userId);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;
		
		temp = TypeUtil.toBytes(roomId);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;
		
		return body;
	}

}
