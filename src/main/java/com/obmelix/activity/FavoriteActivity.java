/*
 * Shows the favorite rooms in a RoomGridFragment placed in fragment_container. On create it asks
 * RoomManager for the history rooms of AccountManager's last user id, adds the fragment and
 * registers itself as a favorite-room listener. Each successful favorite-room change replaces the
 * fragment's list with the manager's current favorite list. onDestroy unregisters the listener.
 * setFragmentList holds a two-tab ViewPager setup built from the stored fragments.
 */
package com.obmelix.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.obmelix.AccountManager;
import com.obmelix.RoomManager;
import com.obmelix.adapter.FragmentViewPagerAdapter;
import com.obmelix.fragment.RoomGridFragment;
import com.obmelix.fragment.TextRoomGroupFragment;
import com.obmelix.listener.RoomDataChangeListener;
import com.obmelix.model.Room;
import com.obmelix.model.ViewPagerFragmentItem;
import com.obmelix.view.PagerSlidingTabStrip;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏的Activity
 * 
 */
public class FavoriteActivity extends TitleBarActivity implements RoomDataChangeListener.FavoriteRoomDataChangeListener {

    private PagerSlidingTabStrip mSlidingTab;

    private ViewPager mViewPager;
    /** 收藏的导播Fragment */
    private TextRoomGroupFragment mFavoriteTextRoomFragment;
    /** 收藏的直播间Fragment */
    private RoomGridFragment mFavoriteRoomFragment;
    /** Fragment的ViewPager适配 */
    private FragmentViewPagerAdapter mViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // 拉取历史浏览房间信息
        RoomManager.getInstance().requestHistoryRoom(AccountManager.getInstance().getLastUserId(), null);

        // The fragment must exist before initView adds it and before the listener is registered,
        // since the callback writes into it.
        mFavoriteRoomFragment = new RoomGridFragment();
        initView();
        initTitleBar(getString(R.string.favorite));
        // Registered only after the fragment exists, so a callback cannot reach a null fragment.
        RoomManager.getInstance().addRoomDataChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so RoomManager stops calling into this finished
        // activity.
        RoomManager.getInstance().removeRoomDataChangeListener(this);
        super.onDestroy();
    }

    /**
     * 初始化布局视图
     */
    private void initView() {
        // commit() schedules the transaction, so the fragment is attached on a later pass and not
        // when this line returns.
        getFragmentManager().beginTransaction().add(R.id.fragment_container, mFavoriteRoomFragment).commit();
    }

    /**
     * 设置Fragment数据，并创建Fragment
     */
    private void setFragmentList() {
        // The null check builds the adapter, tab strip binding and margin only once; later calls
        // do nothing.
        if (mViewPagerAdapter == null) {
            ArrayList<ViewPagerFragmentItem> list = new ArrayList<ViewPagerFragmentItem>();
            list.add(new ViewPagerFragmentItem(getString(R.string.favorite_tab_lecturer), mFavoriteTextRoomFragment));

            list.add(new ViewPagerFragmentItem(getString(R.string.favorite_tab_videoroom), mFavoriteRoomFragment));

            // 创建ViewPagerAdapter
            mViewPagerAdapter = new FragmentViewPagerAdapter(getFragmentManager(), list);
            // 设置ViewPager数据
            mViewPager.setAdapter(mViewPagerAdapter);
            // 设置SlidingTab
            mSlidingTab.setViewPager(mViewPager);

            // The margin is 4 dp turned into pixels for this screen; at density 1.5 that is 6.0,
            // cast to 6 px, and the int cast drops any fraction.
            int size = 4;
            int pageMargin = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
            mViewPager.setPageMargin(pageMargin);
        }
    }

    @Override
    public void onFavoriteRoomChanged(int status) {
        // Only REQUEST_STATUS_SUCCESS refreshes the favorite list; other statuses are ignored. The
        // fragment gets the manager's current favorite list, not a delta.
        if (status == REQUEST_STATUS_SUCCESS) {
            List<Room> roomList = RoomManager.getInstance().getFavoriteRoomList();
            mFavoriteRoomFragment.setRoomList(roomList);
        }
    }

}
