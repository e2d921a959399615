/*
 * Shared room-grid behaviour. A tap on a grid item opens RoomActivity with the room's id, name and
 * address. setRoomList replaces the backing list and refreshes the grid on the UI thread.
 * initGridView must run after mRootView is inflated and before initGridData, because initGridData
 * uses mRoomGridView. The adapter is created on the first data and only notified afterwards,
 * because it wraps the same mRoomList instance.
 */
package com.obmelix.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.obmelix.RoomActivity;
import com.obmelix.adapter.RoomGridAdapter;
import com.obmelix.model.Room;
import com.obmelix.view.RoomGridView;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.List;

public class BaseRoomGridFragment extends BaseFragment implements OnItemClickListener{
    
    protected RoomGridView mRoomGridView;
    
    protected List<Room> mRoomList = new ArrayList<Room>();
    
    protected RoomGridAdapter mRoomAdapter;
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter comes from the parent's tag, not from getAdapter, so every grid that uses
        // this listener needs a RoomGridAdapter as its tag, or the cast fails.
        RoomGridAdapter adapter = (RoomGridAdapter) parent.getTag();
        Room room = adapter.getItem(position);
        startRoomActivity(room);
    }
    
    protected void startRoomActivity(Room room) {
        Intent intent = new Intent();
        intent.putExtra("roomid", room.getId());
        intent.putExtra("roomName", room.getName());
        intent.putExtra("addr", room.getAddr());
        intent.setClass(getActivity(), RoomActivity.class);
        startActivityForResult(intent, 0);
    };
    
    protected void initGridView() {
        mRoomGridView = (RoomGridView) mRootView.findViewById(R.id.room_grid_gv_grid);
        mRoomGridView.setOnItemClickListener(this);
    }
    
    protected void initGridData() {
        if (mRoomAdapter == null) {
            mRoomAdapter = new RoomGridAdapter(getActivity(), 0, mRoomList);
            mRoomGridView.setAdapter(mRoomAdapter);
        }else{
            mRoomAdapter.notifyDataSetChanged();
        }
    }
    
    public void setRoomList(List<Room> list) {
        // The list is cleared and refilled in place because the adapter holds this same instance;
        // a null list leaves it empty.
        mRoomList.clear();
        if (list != null) {
            mRoomList.addAll(list);
        }
        // Skipped while the fragment is detached, when getActivity would be null; mRoomList still
        // keeps the new rooms for a later initGridData.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    initGridData();
                }
            });
        }
        
    }

}
