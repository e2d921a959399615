/*
 * Lists the service video rooms in a RoomGridFragment placed in fragment_container. onCreate adds
 * the fragment and registers this activity as a video-room listener, and onDestroy removes it.
 * Each change callback replaces the fragment's list with RoomManager's current service video room
 * list.
 */
package com.obmelix.activity;

import android.os.Bundle;

import com.obmelix.RoomManager;
import com.obmelix.fragment.RoomGridFragment;
import com.obmelix.listener.RoomDataChangeListener;
import com.talrator.jjcj.R;

/**
 * 我的助理的Activity
 * 
 */
public class HelperActivity extends TitleBarActivity implements RoomDataChangeListener.VideoRoomDataChangeListener {

    private RoomGridFragment mHelperRoomFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // Created before initView adds it and before the listener is registered, so callbacks
        // always find the fragment.
        mHelperRoomFragment = new RoomGridFragment();
        initView();
        initTitleBar(getString(R.string.helper));
        RoomManager.getInstance().addRoomDataChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so RoomManager stops calling this activity.
        RoomManager.getInstance().removeRoomDataChangeListener(this);
        super.onDestroy();
    }

    /**
     * 初始化布局视图
     */
    private void initView() {
        getFragmentManager().beginTransaction().add(R.id.fragment_container, mHelperRoomFragment).commit();
    }

    @Override
    public void onVideoRoomDataChanged(int status) {
        // The status is not checked: every callback, whatever its status, reloads the full list
        // from RoomManager.
        mHelperRoomFragment.setRoomList(RoomManager.getInstance().getServiceVideoRoomList());
    }

}
