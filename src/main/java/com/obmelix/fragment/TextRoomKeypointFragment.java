/*
 * Loads the lecturer's key-point messages for the room, GET_COUNT at a time from lastMessageId,
 * through the base message fragment's request flow.
 */
package com.obmelix.fragment;

import com.obmelix.TextRoomManager;
import com.obmelix.listener.ValueCallBack;

public class TextRoomKeypointFragment extends TextRoomMessageFragment {
    @Override
    protected void requestMessageList(long lastMessageId, ValueCallBack callBack) {
        TextRoomManager.getInstance().requestKeypointList(mRoomId, mLecturerId, lastMessageId, GET_COUNT, callBack);
    }
}
