/*
 * Callbacks for a text room: the login result with room state and reason, then incoming messages,
 * chats and viewpoints; the nested interface separately reports reconnects and disconnects.
 */
package com.obmelix.listener;

import com.obmelix.model.TextRoomChat;
import com.obmelix.model.TextRoomMessage;
import com.obmelix.model.TextRoomViewpoint;

public interface TextRoomListener {

	interface TextRoomConnectListener {

		void onReConnected();

		void onDisconnected();

	}

	void onLoginSuccess();

	void onLoginError(int roomState, String reason);
	
	void onMessage(TextRoomMessage msg);
	
	void onChatMessage(TextRoomChat chat);
	
	void onViewpoint(TextRoomViewpoint viewpoint);
	
}
