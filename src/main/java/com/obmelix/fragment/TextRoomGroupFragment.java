/*
 * Lists the text rooms of one group and opens a room's activity when a row is tapped. The group
 * comes through the constructor, and onCreateView builds the list once from the group's room list.
 * A pull asks RoomManager for a fresh copy of the group by id, then replaces both the group and
 * the adapter with the result. With no group set, the pull simply ends. A tapped room gets a host
 * address and port added before it is passed to TextRoomActivity as an intent extra.
 */
package com.obmelix.fragment;

import com.obmelix.AppConfig;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmelix.RoomManager;
import com.obmelix.activity.TextRoomActivity;
import com.obmelix.adapter.TextRoomListAdapter;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.TextRoom;
import com.obmelix.model.TextRoomGroup;
import com.obmelix.util.ToastUtil;
import com.obmelix.view.pullview.PullToRefreshView;
import com.talrator.jjcj.R;

public class TextRoomGroupFragment extends BaseFragment {
    private PullToRefreshView mPullRefreshView;
    private TextRoomGroup mTextRoomGroup;
    private ListView mListView;
    private TextRoomListAdapter mAdapter;

    /**
     * Leaves the group null, so the list stays empty and every pull ends at once.
     */
    public TextRoomGroupFragment() {

    }

    public TextRoomGroupFragment(TextRoomGroup textRoomGroup) {
        mTextRoomGroup = textRoomGroup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_textroom_group, null);
            initView();
            initData();
        }
        return mRootView;
    }

    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.textroom_group_lv_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The room is taken from the current adapter, which changeData replaces after each
                // successful refresh.
                TextRoom room = mAdapter.getItem(position);

                // fixed host for the text room connection
                room.addHostAddresses(AppConfig.host("172.16.41.96"), 22806);
                startTextRoomActivity(room);
            }
        });

        mPullRefreshView = (PullToRefreshView) mRootView.findViewById(R.id.textroom_group_prv_pull);
        // Pulling is enabled from the start, before any refresh has succeeded.
        mPullRefreshView.setPullRefreshEnable(true);
        mPullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (mTextRoomGroup != null) {
                    RoomManager.getInstance().requestOneTextRoomGroup(mTextRoomGroup.getId(), new ValueCallBack() {

                        @Override
                        public void onSuccess(Object object) {
                            mPullRefreshView.setRefreshTime(System.currentTimeMillis());
                            mPullRefreshView.onHeaderRefreshFinish();
                            changeData((TextRoomGroup) object);

                        }

                        @Override
                        public void onError(int code, String message) {
                            mPullRefreshView.onHeaderRefreshFinish();
                            // A failure ends the pull and shows a toast; the old list stays.
                            ToastUtil.showToast(getActivity(), R.string.show_load_failed);
                        }
                    });
                } else {
                    mPullRefreshView.onHeaderRefreshFinish();
                }
            }
        });
    }

    private void initData() {
        if (mTextRoomGroup != null) {
            if (mAdapter == null) {
                mAdapter = new TextRoomListAdapter(getActivity(), 0, mTextRoomGroup.getRoomList());
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyAll();
            }
        }
    }

    private void changeData(TextRoomGroup roomGroup) {
        // A null result keeps the current group and list.
        if (roomGroup != null) {
            mTextRoomGroup = roomGroup;
            // A new adapter is built instead of refreshing the old one, because the rooms now come
            // from a different group object.
            mAdapter = new TextRoomListAdapter(getActivity(), 0, mTextRoomGroup.getRoomList());
            mListView.setAdapter(mAdapter);
        }
    }

    private void startTextRoomActivity(TextRoom textRoom) {
        // The room is stored under the key "TextRoom", so TextRoomActivity must use the same key
        // to read it back.
        startActivity(new Intent(getActivity(), TextRoomActivity.class).putExtra("TextRoom", textRoom));
    }
}
