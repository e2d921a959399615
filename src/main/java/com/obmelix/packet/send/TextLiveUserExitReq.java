/*
 * Builds a request to leave a room, with an 8-byte body and no prefix or packet ID.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

public class TextLiveUserExitReq extends SendPacket 
{
	private static final short CMD_MAIN = 0x6c;
	private static final short CMD_SUB = 0x27b2;
	
	private static final int PACKET_SIZE = 8;
	
	private int roomId;
	private int userId;

	public TextLiveUserExitReq()
	{
		super(CMD_MAIN, CMD_SUB);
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
		// The room ID comes before the user ID here, the opposite order to HeartBeatPacket's body,
		// so the two layouts are not interchangeable.
		byte[] body = new byte[PACKET_SIZE];
		
		int index = 0;
		byte[] temp;
		
		// roomId
		temp = TypeUtil.toBytes(roomId);
		System.arraycopy(temp, 0, body, index, temp.length);
		index += temp.length;
		
		// userId
		temp = TypeUtil.toBytes(userId);
		System.arraycopy(temp, 0, body, index, temp.length);
		
		return body;
	}

	/**
	 * Both IDs are written as 0 until their setters run.
	 */
	public void setRoomId(int roomid) 
	{
		this.roomId = roomid;
	}
	
	public void setUserId(int userid) 
	{
		this.userId = userid;
	}
}
