/*
 * Shows one room group. A group without subgroups gets a single grid of its own rooms; otherwise
 * each subgroup gets a titled grid that can be collapsed. Pull refresh is disabled until a group
 * is shown. After that, a pull requests the group again by id from RoomManager and rebuilds the
 * content on success. Every grid uses this fragment as its item click listener, so
 * BaseRoomGridFragment opens the tapped room.
 */
package com.obmelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmelix.RoomManager;
import com.obmelix.adapter.RoomGridAdapter;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.RoomGroup;
import com.obmelix.util.ToastUtil;
import com.obmelix.view.RoomGridView;
import com.obmelix.view.pullview.PullToRefreshView;
import com.obmelix.view.pullview.PullToRefreshView.OnHeaderRefreshListener;
import com.talrator.jjcj.R;

import java.util.List;

public class RoomGroupFragment extends BaseRoomGridFragment {
    
    private RoomGroup mRoomGroup;
    
    private PullToRefreshView mPullRefreshView;
    
    private ViewGroup mViewGroup;
    
    /**
     * A fragment built this way has a null mRoomGroup, so initData shows nothing and pull refresh
     * stays disabled.
     */
    public RoomGroupFragment() {
    }
    
    public RoomGroupFragment(RoomGroup roomGroup) {
        mRoomGroup = roomGroup;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_room_group, null);
            
            initView();
            initData();
            
        }
        return mRootView;
    }
    
    private void initView() {
        mPullRefreshView = (PullToRefreshView) mRootView.findViewById(R.id.room_group_prv_pull);
        mViewGroup = (ViewGroup) mRootView.findViewById(R.id.room_group_ll_content);
        // Disabled here; initData enables it only once a group is present.
        mPullRefreshView.setPullRefreshEnable(false);
        // pull
        mPullRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
            
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (mRoomGroup != null) {
                    // Both callbacks call onHeaderRefreshFinish, so the refresh indicator ends on
                    // success and on error.
                    RoomManager.getInstance().requestOneVideoRoomGroup(mRoomGroup.getId(), new ValueCallBack() {
                        
                        @Override
                        public void onSuccess(Object object) {
                            mPullRefreshView.setRefreshTime(System.currentTimeMillis());
                            mPullRefreshView.onHeaderRefreshFinish();
                            RoomGroup roomGroup = (RoomGroup) object;
                            // A null result still ends the refresh but keeps the old group and its
                            // content.
                            if (roomGroup != null) {
                                mRoomGroup = roomGroup;
                                initData();
                            }
                        }
                        
                        @Override
                        public void onError(int errorcode, String errorString) {
                            mPullRefreshView.onHeaderRefreshFinish();
                            ToastUtil.showToast(getActivity(), R.string.show_load_failed);
                        }
                    });
                    
                }
            }
        });
    }
    
    private void initData() {
        if (mRoomGroup != null) {
            mPullRefreshView.setRefreshTime(System.currentTimeMillis());
            mPullRefreshView.setPullRefreshEnable(true);
            
            // Cleared first, so each call, at creation or after a refresh, rebuilds the content
            // instead of appending to it.
            mViewGroup.removeAllViews();
          
            LayoutInflater inflater = getActivity().getLayoutInflater();
            List<RoomGroup> subList = mRoomGroup.getSubGroup();
            // getSubGroup must return a non-null list here; an empty list selects the single flat
            // grid of this group's rooms.
            if (subList.size() == 0) {
            	// There is no grand childoom group, display the rooms of current room group.
                ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.include_room_grid, mViewGroup, false);
                mViewGroup.addView(subView);
                final RoomGridView gridView = (RoomGridView) subView.findViewById(R.id.room_grid_gv_grid);
                gridView.setFocusable(false);
                gridView.setFocusableInTouchMode(false);
                gridView.setWrapContent(true);
                gridView.setAdapter(new RoomGridAdapter(getActivity(), 0, mRoomGroup.getRoomList()));
                // Clicks go to BaseRoomGridFragment.onItemClick, which reads the adapter from the
                // grid's tag, not from the adapter set here.
                gridView.setOnItemClickListener(this);
            	
            }else{
            	// There are grand childoom group, display the all grand child rooms.
	            for (RoomGroup group : subList) {
	                // Null subgroups are skipped; every other one gets its own inflated block with
	                // a title and a grid.
	                if (group != null) {
	                    ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.item_room_expandable_grid_list, mViewGroup, false);
	                    mViewGroup.addView(subView);
	                    
	                    final TextView titleTextView = (TextView) subView.findViewById(R.id.room_expandable_grid_tv_title);
	                    titleTextView.setText(group.getName());
	                    // The title starts selected to match its grid starting visible, and the
	                    // title click flips both together, so they stay in step.
	                    titleTextView.setSelected(true);
	                    final RoomGridView gridView = (RoomGridView) subView.findViewById(R.id.room_grid_gv_grid);
	                    gridView.setFocusable(false);
	                    gridView.setFocusableInTouchMode(false);
	                    gridView.setWrapContent(true);
	                    gridView.setAdapter(new RoomGridAdapter(getActivity(), 0, group.getRoomList()));
	                    gridView.setOnItemClickListener(this);
	                    
	                    final View titleView = subView.findViewById(R.id.room_expandable_grid_ll_title);
	                    titleView.setOnClickListener(new OnClickListener() {
	                        
	                        @Override
	                        public void onClick(View v) {
	                            titleTextView.setSelected(!titleTextView.isSelected());
	                            // GONE takes the grid out of the layout, so the subgroups below
	                            // move up; VISIBLE brings it back.
	                            gridView.setVisibility(gridView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	                        }
	                    });
	                    
	                }
	            }
           }
        }
        
    }
}
