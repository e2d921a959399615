/*
 * Shows the user's room history in a pull-to-refresh grid for logged-in users, and a random-join
 * button in its place for guests. The fragment registers with RoomManager so that
 * onHistoryRoomChanged can fill the grid and record that data arrived. initPullRefreshView passes
 * the recorded flag and time to the pull view, and pulling stays disabled until a first success. A
 * pull requests the history for the last user id and refills the grid on success. The visibility
 * of the grid and of the join panel is kept in fields, so showRoomGridView can set it before the
 * views exist.
 */
package com.obmelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obmelix.AccountManager;
import com.obmelix.RoomManager;
import com.obmelix.listener.RoomDataChangeListener;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.Room;
import com.obmelix.view.RoomGridView;
import com.obmelix.view.pullview.PullToRefreshView;
import com.talrator.jjcj.R;

import java.util.List;

/**
 * 随机进入
 */
public class RoomHistoryFragment extends BaseRoomGridFragment implements
        RoomDataChangeListener.HistoryRoomDataChangeListener, View.OnClickListener {
    private PullToRefreshView mPullRefreshView;
    private Button mRandomJoinButton;
    private View mRandomJoinView;
    /**
     * Set after the first successful history load; until then pull-to-refresh stays disabled.
     */
    private boolean mReceivedData;
    /**
     * Time of the last successful history load, handed to the pull view for display.
     */
    private long mRefreshTime;

    /**
     * Pending visibilities that initView applies when it builds the views. By default the grid is
     * shown and the join panel is hidden.
     */
    private int mRoomGridVisibility = View.VISIBLE;
    private int mRandomJoinVisibility = View.GONE;

    public RoomHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is paired with removal in onDestroy, so RoomManager stops calling this
        // fragment once it is destroyed.
        RoomManager.getInstance().addRoomDataChangeListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation. A second call does not inflate again; it
        // re-checks login state and reloads the grid data.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_room_random_join, null);
            initView();
            initGridData();
        } else {
            refreshView();
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        RoomManager.getInstance().removeRoomDataChangeListener(this);
        super.onDestroy();
    }

    private void initView() {
        mRandomJoinView = mRootView.findViewById(R.id.room_random_ll_random);
        mPullRefreshView = (PullToRefreshView) mRootView.findViewById(R.id.room_random_prv_pull);
        mRoomGridView = (RoomGridView) mRootView.findViewById(R.id.room_grid_gv_grid);
        mRandomJoinButton = (Button) mRootView.findViewById(R.id.room_random_bt_join);
        // Applies the state that onHistoryRoomChanged may have recorded before the view was built.
        initPullRefreshView();

        mPullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                RoomManager.getInstance().requestHistory(AccountManager.getInstance().getLastUserId(),
                        new ValueCallBack() {

                            @Override
                            public void onSuccess(Object object) {
                                mPullRefreshView.setRefreshTime(System.currentTimeMillis());
                                mPullRefreshView.onHeaderRefreshFinish();
                                // The callback's object is cast unchecked to a room list.
                                setRoomList((List<Room>) object);
                            }

                            @Override
                            public void onError(int code, String message) {
                                // A failed pull only ends the refresh animation; the grid keeps
                                // its current rooms.
                                mPullRefreshView.onHeaderRefreshFinish();
                            }
                        });
            }
        });
        mRoomGridView.setOnItemClickListener(this);

        mPullRefreshView.setVisibility(mRoomGridVisibility);
        mRandomJoinView.setVisibility(mRandomJoinVisibility);
        mRandomJoinButton.setOnClickListener(this);
    }

    private void refreshView() {
        showRoomGridView();
        initGridData();
    }

    public void showRoomGridView() {
        // Exactly one of the two panels is visible: the history grid for logged-in users, the
        // random-join panel for guests.
        boolean isLogin = !(AccountManager.getInstance().isGuest());
        mRoomGridVisibility = isLogin ? View.VISIBLE : View.GONE;
        mRandomJoinVisibility = isLogin ? View.GONE : View.VISIBLE;

        // The fields are always updated, but the views are touched only while the fragment is
        // attached. Posting to the UI thread lets this method be called from another thread.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mPullRefreshView.setVisibility(mRoomGridVisibility);
                    mRandomJoinView.setVisibility(mRandomJoinVisibility);
                }
            });
        }
    }

    private void randomJoinRoom() {
        Room room = RoomManager.getInstance().getRandomRoom();
        // Does nothing when RoomManager returns no room.
        if (room != null) {
            startRoomActivity(room);
        }
    }

    private void initPullRefreshView() {
        // This can run before initView, while the pull view is still null; initView then applies
        // the stored values.
        if (mPullRefreshView != null) {
            mPullRefreshView.setRefreshTime(mRefreshTime);
            mPullRefreshView.setPullRefreshEnable(mReceivedData);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.room_random_bt_join:
            randomJoinRoom();
            break;

        default:
            break;
        }
    }

    @Override
    public void onHistoryRoomChanged(int status) {
        // Only success is handled; loading and failure statuses leave the grid and pull state
        // unchanged.
        if (status == REQUEST_STATUS_SUCCESS) {
            List<Room> roomList = RoomManager.getInstance().getHistoryRoomList();
            setRoomList(roomList);
            mReceivedData = true;
            mRefreshTime = System.currentTimeMillis();
            initPullRefreshView();
        }
    }
}
