/*
 * Loads a text room's message history for one selected day, paging with the base message
 * fragment's request flow. Selecting a new day clears the list and starts loading again.
 */
package com.obmelix.fragment;

import com.obmelix.TextRoomManager;
import com.obmelix.listener.CallBack;
import com.obmelix.listener.ValueCallBack;

public class TextRoomHistoryFragment extends TextRoomMessageFragment {
    /**
     * Day passed to the history request; only requestNewDateMessageList sets it.
     */
    private int mCurrentDay;

    @Override
    protected void requestMessageList(long lastMessageId, ValueCallBack callBack) {
        TextRoomManager.getInstance().requestHistoryList(mRoomId, mLecturerId, mCurrentDay, lastMessageId, GET_COUNT,
                callBack);
    }

    public void requestNewDateMessageList(int day, CallBack callBack) {
        mCurrentDay = day;
        // The list shows one day: the new day's messages replace the old day's.
        mList.clear();
        requestNewMessageList(callBack);
    }
}
