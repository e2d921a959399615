/*
 * Receives the results of room data requests: video groups with two extra groups, text groups,
 * history and favorite lists, overall success, or an error type and message.
 */
package com.obmelix.listener;

import com.obmelix.model.Room;
import com.obmelix.model.RoomGroup;
import com.obmelix.model.TextRoomGroup;

import java.util.List;

public interface RoomDataCallBack {

	void onVideoRoomGroupRequest(List<RoomGroup> groups, RoomGroup serviceVideoRoomGroup, RoomGroup otherVideoRoomGroup);

	void onTextRoomRequest(List<TextRoomGroup> textRoomGroups);

	void onHistoryVideoRoomRequest(List<Room> rooms);
	
	void onFavoriteVideoRoomRequest(List<Room> rooms);
	
	void onRequestSuccess();
	
	void onRequestError(int type, String msg);
}
