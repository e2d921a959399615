/*
 * Decodes a join-room success body into a JoinRoomResponse by reading a fixed 332-byte layout in
 * order. Any read that finds too few bytes throws; the exception is printed and data stays null.
 * The body buffer is released in every case.
 */
package com.obmelix.packet.received;

import com.obmelix.model.JoinRoomResponse;

import io.netty.buffer.ByteBuf;

public class JoinRoomRes extends ReceivedPacket {

	private JoinRoomResponse data;
	
	public JoinRoomRes(ReceivedPacket info, ByteBuf byteBuf) {
		super(info, byteBuf);
		if(byteBuf != null)
		try {
			int userId = readInt(byteBuf);
			int roomId = readInt(byteBuf);
			// The signed byte is widened to short, so 0xFF becomes -1. The following byte is
			// skipped to keep the later fields aligned.
			short roomType = readByte(byteBuf);
			readByte(byteBuf);
			short seats = readShort(byteBuf);
			int groupId = readInt(byteBuf);
			int runState = readInt(byteBuf);
			int creatorId = readInt(byteBuf);
			// fromPageId through createTime are read only to advance the cursor and are not set on
			// the model.
			int fromPageId = readInt(byteBuf);
			
			int regionId = readInt(byteBuf);
			int accVipId = readInt(byteBuf);
			int createTime = readInt(byteBuf);
			int inRoomState = readInt(byteBuf);
			long goldCoin = readLong(byteBuf);
			long point = readLong(byteBuf);
			long lotteryPool = readLong(byteBuf);
			int chestNum = readInt(byteBuf);
			int carId = readInt(byteBuf);
			// These fixed-width text fields total 32+32+128+64 = 256 bytes. readString consumes
			// the full width but keeps only the bytes before the first zero.
			String carName = readString(byteBuf, 32);
			String roomName = readString(byteBuf, 32);
			String mediaAddr = readString(byteBuf, 128);
			String password = readString(byteBuf, 64);
			
			data = new JoinRoomResponse();
			data.setUserId(userId);
			data.setRoomId(roomId);
			data.setRoomType(roomType);
			data.setSeats(seats);
			data.setGroupId(groupId);
			data.setRunState(runState);
			data.setCreatorId(creatorId);
			
			data.setInRoomState(inRoomState);
			data.setGoldCoin(goldCoin);
			data.setPoint(point);
			data.setLotteryPool(lotteryPool);
			data.setChestNumber(chestNum);
			data.setCarId(carId);
			data.setCarName(carName);
			data.setRoomName(roomName);
			data.setMediaAddr(mediaAddr);
			data.setPassword(password);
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
