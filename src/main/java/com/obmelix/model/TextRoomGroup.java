package com.obmelix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字直播分组，与视频房间的 RoomGroup 同形
 */
public class TextRoomGroup {
	private String id;
	private String name;
	private List<TextRoom> roomList = new ArrayList<TextRoom>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<TextRoom> getRoomList() {
		return roomList;
	}

	public void addRoom(TextRoom room) {
		if (!roomList.contains(room)) {
			roomList.add(room);
		}
	}
}
