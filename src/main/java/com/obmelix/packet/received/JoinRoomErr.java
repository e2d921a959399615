/*
 * Decodes a join-room failure body of five 4-byte ints into a JoinRoomError. The buffer is
 * released whatever happens, and a body too short to read leaves getData() returning null.
 */
package com.obmelix.packet.received;

import com.obmelix.model.JoinRoomError;

import io.netty.buffer.ByteBuf;

public class JoinRoomErr extends ReceivedPacket {
	private JoinRoomError data;
		
	public JoinRoomErr(ReceivedPacket info, ByteBuf byteBuf) {
		super(info, byteBuf);
		if(byteBuf != null)
		try {
			int userId = readInt(byteBuf);
			int roomId = readInt(byteBuf);
			int errorId = readInt(byteBuf);
			
			// The last two ints are consumed so the cursor ends past the 20-byte body, but they
			// are not copied into the model.
			int regionId = readInt(byteBuf);
			int groupId = readInt(byteBuf);
			
			data = new JoinRoomError();
			data.setUserId(userId);
			data.setRoomId(roomId);
			data.setErrorId(errorId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			byteBuf.release();
		}
	}

	public Object getData() {
		return data;
	}	
}
