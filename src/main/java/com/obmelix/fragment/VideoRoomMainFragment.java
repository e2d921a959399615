/*
 * Hosts the video room home: a tab strip and pager with one tab per named room group and a final
 * history tab, or a status panel while data loads or has failed. It listens to RoomManager,
 * registering once when its view is first built (after the views are looked up, so callbacks find
 * them) and unregistering in onDestroy. A success status builds the pager from RoomManager's group
 * list once; later successes only show the content again. History room updates go to the one
 * RoomHistoryFragment made in the constructor.
 */
package com.obmelix.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obmelix.RoomManager;
import com.obmelix.adapter.FragmentViewPagerAdapter;
import com.obmelix.listener.RoomDataChangeListener;
import com.obmelix.model.Room;
import com.obmelix.model.RoomGroup;
import com.obmelix.model.ViewPagerFragmentItem;
import com.obmelix.view.PagerSlidingTabStrip;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频直播室首页
 */
public class VideoRoomMainFragment extends BaseFragment implements RoomDataChangeListener.VideoRoomDataChangeListener,
        RoomDataChangeListener.HistoryRoomDataChangeListener{

    private View mContentView;
    private PagerSlidingTabStrip mSlidingTab;
    private ViewPager mViewPager;
    private FragmentViewPagerAdapter mViewPagerAdapter;

    /**
     * Made in the constructor so history updates can be passed on before the pager exists; the
     * same instance is the last pager tab.
     */
    private RoomHistoryFragment mHistoryFragment;

    // 加载状态界面
    private View mLoadStatusView;
    private TextView mLoadTipTextView;
    private ImageView mLoadFailedImageView;
    private ProgressBar mLoadingProgressBar;

    /** 视频直播室组房间列表数据加载状态 */
    private int mRoomDataLoadStatus;

    public VideoRoomMainFragment() {
        mHistoryFragment = new RoomHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the fragment is torn down, matching the registration made with the
        // first view.
        RoomManager.getInstance().removeRoomDataChangeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_videoroom_main, null);
            initView();
            // Registers only together with the first inflation, so a reused root view never adds
            // the listener twice.
            RoomManager.getInstance().addRoomDataChangeListener(this);
        }
        // Runs on every view creation; updateHistoryFragmentView acts only while this fragment is
        // added.
        updateHistoryFragmentView();
        return mRootView;
    }

    private void initView() {
        mContentView = mRootView.findViewById(R.id.videoroom_main_ll_content);
        mSlidingTab = (PagerSlidingTabStrip) mRootView
                .findViewById(R.id.videoroom_main_st_tab);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.videoroom_main_vp_pager);

        mLoadStatusView = mRootView.findViewById(R.id.videoroom_main_ll_load_status);
        mLoadTipTextView = (TextView) mRootView.findViewById(R.id.videoroom_main_tv_tips);
        mLoadFailedImageView = (ImageView) mRootView.findViewById(R.id.videoroom_main_iv_load_failed);
        mLoadingProgressBar = (ProgressBar) mRootView.findViewById(R.id.videoroom_main_iv_pb_loading);
        mLoadStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加载失败时点击重新加载
                if(mRoomDataLoadStatus == REQUEST_STATUS_FAILED) {
                    // A null callback is passed; the new status comes back through
                    // onVideoRoomDataChanged, which updates this panel.
                    RoomManager.getInstance().requestAllVideoRoomGroup(null);
                }
            }
        });
    }

    private void initData() {
        // The pager is built only on the first success; later successes skip it and only switch to
        // the content view.
        if (mViewPagerAdapter == null) {
            ArrayList<ViewPagerFragmentItem> fragmentList = new ArrayList<ViewPagerFragmentItem>();
            List<RoomGroup> groupList = RoomManager.getInstance().getVideoRoomGroupList();
            if (groupList != null) {
                for (RoomGroup group : groupList) {
                    // Groups without a name get no tab.
                    if (group.getName() != null) {
                        fragmentList.add(new ViewPagerFragmentItem(group.getName(),
                                new RoomGroupFragment(group)));
                    }
                }
            }

            // The history tab is always added last, so the pager has at least this page even with
            // no groups.
            fragmentList.add(new ViewPagerFragmentItem(getString(R.string.history),
                    mHistoryFragment));

            mViewPagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragmentList);
            mViewPager.setAdapter(mViewPagerAdapter);
            mSlidingTab.setViewPager(mViewPager);

            // Converts 4 dp to pixels for the page gap; at a density of 2.0 this gives 8 px.
            int tabMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    4, getResources().getDisplayMetrics());
            mViewPager.setPageMargin(tabMargin);
        }

        showDataView(true);
    }

    @Override
    public void onHistoryRoomChanged(int status) {
        // 加载成功
        if (status == REQUEST_STATUS_SUCCESS) {
            // Only a success status pushes the list; other history statuses are ignored.
            List<Room> list = RoomManager.getInstance().getHistoryRoomList();
            mHistoryFragment.setRoomList(list);
        }
    }

    @Override
    public void onVideoRoomDataChanged(int status) {
        // Stored so a tap on the status panel retries only after a failure.
        mRoomDataLoadStatus = status;
        // Statuses other than these three change nothing on screen.
        switch (status) {
            case REQUEST_STATUS_FAILED: // 加载失败
                onDataLoadFailed();
                break;
            case REQUEST_STATUS_LOADING: // 加载中
                onDataLoading();
                break;
            case REQUEST_STATUS_SUCCESS: // 加载成功
                initData();
                break;
        }

    }

    private void onDataLoading() {
        showDataView(false);
        mLoadTipTextView.setText(R.string.text_load_loading);
        mLoadFailedImageView.setVisibility(View.GONE);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    private void onDataLoadFailed() {
        showDataView(false);
        mLoadTipTextView.setText(R.string.text_load_failed);
        mLoadFailedImageView.setVisibility(View.VISIBLE);
        mLoadingProgressBar.setVisibility(View.GONE);
    }

    private void showDataView(boolean isShow) {
        // Content and status panel are never both visible.
        mContentView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLoadStatusView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }
    
    /**
     * 更新{@link RoomHistoryFragment} View
     */
    public void updateHistoryFragmentView() {
        // Only asks the history fragment to show its grid while this fragment is added.
        if (isAdded()) {
            mHistoryFragment.showRoomGridView();
        }
    }

}
