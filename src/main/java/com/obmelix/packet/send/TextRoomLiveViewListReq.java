/*
 * Builds a fixed 32-byte request for one page of a live room's viewpoint list, filtered by
 * lecturer and viewpoint type and starting from a viewpoint ID and an index. getBodyBytes writes
 * room, user, lecturer, type ID, viewpoint ID, start index and count. startIndex therefore goes
 * out after viewpointId, even though its field is declared earlier. The second constructor lets a
 * subclass reuse this layout under other command codes.
 */
package com.obmelix.packet.send;

import com.obmelix.util.TypeUtil;

/**
 * 获取直播间的视点列表
 */
public class TextRoomLiveViewListReq extends SendPacket {

	private static final short CMD_MAIN = 0x006c; 
	private static final short CMD_SUB = (short) 0x2795; 

	private static final int PACKET_SIZE = 32;

	private int roomId;

	private int userId;

	private int lecturerId;

	private int startIndex;
	
	private int viewpointTypeId;

	private long viewpointId;

	private int count;


    public TextRoomLiveViewListReq() {
		super(CMD_MAIN, CMD_SUB);
	}
    
    /**
     * TextRoomViewListReq_Mobile uses this constructor; it keeps this body and size and changes
     * only the command codes and flags.
     */
    public TextRoomLiveViewListReq(short mainCmd, short subCmd) {
		super(mainCmd, subCmd);
	}

	@Override
	public int getPacketSize() {
		// Four 4-byte ints, one 8-byte long and two more ints make 16+8+8 = 32.
		return PACKET_SIZE;
	}

	@Override
	public boolean appendPacketPrefix() {
		return false;
	}

	@Override
	public boolean appendPacketId() {
		return false;
	}

	@Override
	public byte[] getBodyBytes() {
		byte[] bytes = new byte[PACKET_SIZE];
		int position = 0;
		byte[] temp =  TypeUtil.toBytes(roomId);
		int tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(userId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(lecturerId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(viewpointTypeId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		temp =  TypeUtil.toBytes(viewpointId);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		// The wire order puts the start index here, after the viewpoint ID. Reordering these
		// copies changes what the receiver reads in each slot.
		temp =  TypeUtil.toBytes(startIndex);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);

		temp =  TypeUtil.toBytes(count);
		position += tempLength;
		tempLength = temp.length;
		System.arraycopy(temp, 0, bytes, position, tempLength);
		
		return bytes;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setViewpointTypeId(int viewpointTypeId) {
		this.viewpointTypeId = viewpointTypeId;
	}

	public void setViewpointId(long viewpointId) {
		this.viewpointId = viewpointId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLecturerId(int lecturerId) {
		this.lecturerId = lecturerId;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	
}
