/*
 * Four int constants give the request status that each sub-interface's single method receives,
 * from idle 0 through loading and success to failed 3. Each nested listener covers one kind of
 * room data, so a class implements only the kinds it shows.
 */
package com.obmelix.listener;

public interface RoomDataChangeListener {
	public static final int REQUEST_STATUS_IDLE = 0;
	public static final int REQUEST_STATUS_LOADING = 1;
	public static final int REQUEST_STATUS_SUCCESS = 2;
	public static final int REQUEST_STATUS_FAILED = 3;
	
	interface VideoRoomDataChangeListener extends RoomDataChangeListener {
		void onVideoRoomDataChanged(int requestStatus);
	}

	interface HistoryRoomDataChangeListener extends RoomDataChangeListener {
		void onHistoryRoomChanged(int requestStatus);
	}

	interface FavoriteRoomDataChangeListener extends RoomDataChangeListener {
		void onFavoriteRoomChanged(int requestStatus);
	}
	
	interface TextRoomDataChangeListener extends RoomDataChangeListener {
		void onTextRoomChanged(int requestStatus);
	}
	
}
