/*
 * Room search screen with a text field above the base class's room grid. Every edit ends in
 * afterTextChanged, which trims the text, asks RoomManager for matching rooms and hands them to
 * setRoomList, so the grid follows the field's current contents. The view is built once and kept
 * in mRootView.
 */
package com.obmelix.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obmelix.RoomManager;
import com.talrator.jjcj.R;

/**
 * 搜索直播间：按输入的房间名或房间号查找，结果显示在房间网格中，点击进入房间
 */
public class RoomSearchFragment extends BaseRoomGridFragment implements TextWatcher {

    private EditText mSearchEditText;

    public RoomSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout, text listener and grid are set up only on the first call, so the listener is
        // registered once even if the view is requested again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_room_search, null);
            mSearchEditText = (EditText) mRootView.findViewById(R.id.room_search_et_search);
            mSearchEditText.addTextChangedListener(this);
            initGridView();
            initGridData();
        }
        return mRootView;
    }

    /**
     * Only the final text matters, so this and onTextChanged do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 输入变化即重新搜索，关键字为空时结果为空
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Trimming means input of only spaces searches with an empty keyword.
        setRoomList(RoomManager.getInstance().searchRoom(s.toString().trim()));
    }
}
