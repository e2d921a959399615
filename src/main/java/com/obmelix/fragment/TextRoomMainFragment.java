/*
 * Shows the text room groups as tabs over a view pager, with one TextRoomGroupFragment per named
 * group. The fragment listens to RoomManager from onCreate until onDestroy. onTextRoomChanged
 * switches the load status widget between loading, success and failure, and on success it builds
 * the pager from the group list. Tapping the status widget asks RoomManager to load all groups
 * again, and the result comes back through onTextRoomChanged.
 */
package com.obmelix.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmelix.RoomManager;
import com.obmelix.adapter.FragmentViewPagerAdapter;
import com.obmelix.listener.RoomDataChangeListener;
import com.obmelix.model.TextRoomGroup;
import com.obmelix.model.ViewPagerFragmentItem;
import com.obmelix.view.LoadStatusWidget;
import com.obmelix.view.PagerSlidingTabStrip;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.List;

public class TextRoomMainFragment extends BaseFragment implements RoomDataChangeListener.TextRoomDataChangeListener {
    private FragmentViewPagerAdapter mViewPagerAdapter;
    private PagerSlidingTabStrip mSlidingTab;
    private ViewPager mViewPager;
    private LoadStatusWidget mLoadStatusView;
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_textroom_main, null);
            initView();
        }
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoomManager.getInstance().addRoomDataChangeListener(this);
    }

    @Override
    public void onDestroy() {
        RoomManager.getInstance().removeRoomDataChangeListener(this);
        super.onDestroy();
    }

    private void initView() {
        mSlidingTab = (PagerSlidingTabStrip) mRootView.findViewById(R.id.textroom_main_st_tab);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.textroom_main_vp_pager);
        mContentView = mRootView.findViewById(R.id.textroom_main_ll_content);
        mLoadStatusView = (LoadStatusWidget) mRootView.findViewById(R.id.textroom_main_ls_load_status);
        mLoadStatusView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No callback is passed; the result arrives through onTextRoomChanged.
                RoomManager.getInstance().requestAllTextRoomGroup(null);
            }
        });
    }

    private void initFragment() {
        // The pager is built only once; later successful loads do not rebuild the tabs.
        if (mViewPagerAdapter == null) {
            ArrayList<ViewPagerFragmentItem> fragmentList = new ArrayList<ViewPagerFragmentItem>();
            List<TextRoomGroup> groupList = RoomManager.getInstance().getTextRoomGroupList();
            // With no groups it returns before creating the adapter, so a later success can try
            // again.
            if ((groupList != null) && (groupList.size() != 0)) {
                for (TextRoomGroup group : groupList) {
                    // Groups without a name get no tab.
                    if (group.getName() != null) {
                        fragmentList
                                .add(new ViewPagerFragmentItem(group.getName(), new TextRoomGroupFragment(group)));
                    }
                }
            } else {
                return;
            }

            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            mViewPagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragmentList);
            mViewPager.setAdapter(mViewPagerAdapter);
            mSlidingTab.setViewPager(mViewPager);
            // Converts 4 dp of page margin to pixels; at a display density of 2.0 this gives 8.
            int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                    .getDisplayMetrics());
            mViewPager.setPageMargin(pageMargin);
        }
    }

    @Override
    public void onTextRoomChanged(int status) {
        // Status values other than these three are ignored.
        switch (status) {
        case REQUEST_STATUS_LOADING:
            mLoadStatusView.setLoadingStatus(mContentView);
            break;
        case REQUEST_STATUS_SUCCESS:
            mLoadStatusView.setLoadSuccessStatus(mContentView);
            initFragment();
            break;
        case REQUEST_STATUS_FAILED:
            mLoadStatusView.setLoadFailedStatus(mContentView);
            break;
        }
    }
}
