/*
 * Shows the hot rooms in a grid whose item clicks go to the base grid fragment. The root view is
 * inflated once, and the grid data is loaded at that time. Later onCreateView calls return the
 * same view. The banner view starts hidden.
 */
package com.obmelix.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obmelix.view.RoomGridView;
import com.obmelix.view.sliding.SlidingPlayView;
import com.talrator.jjcj.R;

/**
 * 热门房间
 */
public class RoomHotFragment extends BaseRoomGridFragment {
    private LayoutInflater mInflater;
    private SlidingPlayView mSlidingPlayView;

    public RoomHotFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_room_hot, null);
            // The inflater used for banner pages comes from the activity, not from the one passed
            // to onCreateView.
            mInflater = LayoutInflater.from(getActivity());
            initView();
            initGridData();
        }
        return mRootView;
    }

    private void initView() {
        mRoomGridView = (RoomGridView) mRootView.findViewById(R.id.room_grid_gv_grid);
        mRoomGridView.setOnItemClickListener(this);
        mRoomGridView.setWrapContent(true);

        mSlidingPlayView = (SlidingPlayView) mRootView.findViewById(R.id.room_hot_sp_banner);
        mSlidingPlayView.setVisibility(View.GONE);
    }

    private void initAD() {
        View adView = mInflater.inflate(R.layout.item_bunner, null);
        ((ImageView) adView.findViewById(R.id.bunner_iv_ad)).setBackgroundResource(R.drawable.main);
        View adView2 = mInflater.inflate(R.layout.item_bunner, null);
        ((ImageView) adView2.findViewById(R.id.bunner_iv_ad)).setBackgroundResource(R.drawable.main_gray);

        mSlidingPlayView.setNavPageResources(R.drawable.bunner_display_icon, R.drawable.bunner_hide_icon);
        mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER);
        mSlidingPlayView.addView(adView);
        mSlidingPlayView.addView(adView2);
    }
}
