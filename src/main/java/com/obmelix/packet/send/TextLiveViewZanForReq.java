/*
 * Reuses TextRoomZanForReq's packet handling under its own main and sub command codes.
 */
package com.obmelix.packet.send;

public class TextLiveViewZanForReq extends TextRoomZanForReq
{
	private static final short CMD_MAIN = 0x6c;
	private static final short CMD_SUB = 0x27a6; // 10150
	
	public TextLiveViewZanForReq ()
	{
		super(CMD_MAIN, CMD_SUB);
	}

}
