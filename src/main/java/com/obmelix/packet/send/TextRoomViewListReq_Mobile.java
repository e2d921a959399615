/*
 * Reuses the 32-byte viewpoint list body from TextRoomLiveViewListReq under its own sub-command,
 * with both the prefix flag and the packet-ID flag on.
 */
package com.obmelix.packet.send;

/**
 * 手机版获取直播间的视点列表
 */
public class TextRoomViewListReq_Mobile extends TextRoomLiveViewListReq {

	private static final short CMD_MAIN = 0x006c; 
	private static final short CMD_SUB = (short) 0x27B4; 


	public TextRoomViewListReq_Mobile() {
		super(CMD_MAIN, CMD_SUB);
	}

	@Override
	public boolean appendPacketPrefix() {
		return true;
	}

	@Override
	public boolean appendPacketId() {
		return true;
	}
}
