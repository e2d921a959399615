/*
 * Shows a room grid using the base class's grid setup, building its view only once.
 */
package com.obmelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrator.jjcj.R;

/**
 * 房间网格（收藏的直播间、我的助理），房间列表由setRoomList设置
 */
public class RoomGridFragment extends BaseRoomGridFragment {

    public RoomGridFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept after the first call, so a later onCreateView returns it without
        // inflating again or reloading the grid data.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_room_grid, null);
            initGridView();
            initGridData();
        }
        return mRootView;
    }
}
