/*
 * Shows a room's main viewpoints newest first in a pull-to-refresh list, paged in groups of
 * GET_COUNT (5) through TextRoomManager. requestNewViewpointList does the first load, a header
 * pull fetches the latest page again and merges it at the top, and a footer pull appends the page
 * older than the last item's id. Replies that arrive before the view exists or before the fragment
 * is added are kept in loadMoreEnable and needRefreshAdapter and replayed by initView and
 * onCreateView. Tapping a row fills it with the lecturer fields and opens ViewpointActivity.
 */
package com.obmelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmelix.Constant;
import com.obmelix.TextRoomManager;
import com.obmelix.activity.ViewpointActivity;
import com.obmelix.adapter.TextRoomViewpointAdapter;
import com.obmelix.helper.CallBackHelper;
import com.obmelix.listener.CallBack;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.TextRoomViewpoint;
import com.obmelix.util.LogUtil;
import com.obmelix.util.ToastUtil;
import com.obmelix.view.pullview.PullToRefreshView;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文直播室主观点Fragment
 */
public class TextRoomViewpointFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener {

    private static final String TAG = TextRoomViewpointFragment.class.getSimpleName();

    /**
     * The page size for every viewpoint request. A reply shorter than this is taken as the end of
     * older data.
     */
    private static final int GET_COUNT = 5;

    private ListView mListView;

    private TextRoomViewpointAdapter mAdapter;

    /**
     * Backing list shared with the adapter. Index 0 is expected to hold the largest id, and the
     * last item is the anchor for loading more.
     */
    private List<TextRoomViewpoint> mList = new ArrayList<TextRoomViewpoint>();

    private PullToRefreshView mPullRefreshView;

    /**
     * Sent with every request and copied into the Intent on a row tap.
     */
    private int mRoomId;

    private int mLecturerId;

    private String mLecturerNick;

    /**
     * 是否可以加载更多<br>
     * 数据在View创建前返回时，在initView中再开启加载更多
     */
    private boolean loadMoreEnable = false;

    /**
     * 需要刷新adapter<br>
     * 数据在Fragment添加前返回时，在onCreateView中再刷新
     */
    private boolean needRefreshAdapter = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are inflated and wired once; later calls reuse the cached root and keep the
        // adapter bound.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_textroom_viewpoint, null);
            initView();
        }
        // The fragment is added by now, so the deferred refresh can bind the adapter.
        if (needRefreshAdapter) {
            // 需要刷新Adapter，说明已经有数据了，则自动调用一次initData方法
            initData();
        }
        return mRootView;
    }

    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.textroom_viewpoint_lv_list);
        mPullRefreshView = (PullToRefreshView) mRootView
                .findViewById(R.id.textroom_viewpoint_prv_pull);
        // Row taps open the tapped viewpoint in ViewpointActivity.
        mListView.setOnItemClickListener(this);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        // Replays the footer state when the first page came back before the view was built.
        if (loadMoreEnable) {
            mPullRefreshView.setListViewLoadMoreEnable(true);
        }
    }

    private void initData() {
        if (mList.size() > 0) {
            refreshAdapter();
        }
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    public void setLecturerId(int lecturerId) {
        mLecturerId = lecturerId;
    }

    public void setLecturerNick(String lecturerNick) {
        mLecturerNick = lecturerNick;
    }

    /**
     * 修改加载更多的控制
     * @param size 本次获取的观点个数，少于GET_COUNT时关闭加载更多
     */
    private void changeLoadDisabled(int size) {
        // Only disables; a full page leaves the footer as it is.
        if(size < GET_COUNT) {
            mPullRefreshView.setListViewLoadMoreEnable(false);
        }
    }

    /**
     * 请求新的主观点列表数据
     */
    public void requestNewViewpointList(final CallBack callBack) {
        // Type 0, anchor 0 and position 0 ask for the latest page, as a header refresh does.
        requestViewpointList(0, 0, 0, new ValueCallBack() {

            @Override
            public void onSuccess(Object object) {
                @SuppressWarnings("unchecked")
                List<TextRoomViewpoint> list = (List<TextRoomViewpoint>) object;
                addNewViewpointList(list);
                // Five or more items enable the footer, for example 5 returned turns it on and 3
                // leaves it as is. The flag also covers a view built later.
                if (list.size() >= GET_COUNT) {
                    loadMoreEnable = true;
                    if (mPullRefreshView != null) {
                        // 初始化加载完成后，如果数据不少于GET_COUNT，可以加载更多
                        mPullRefreshView.setListViewLoadMoreEnable(true);
                    }
                }
                // Posted after the merge so the caller sees the updated list.
                CallBackHelper.postCallBackSuccess(callBack);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.e(TAG, "requestViewpointList error: code=" + errorCode + " message="
                        + errorMessage);
                CallBackHelper.postCallBackError(callBack, errorCode, errorMessage);
            }
        });
    }

    /**
     * 请求房间主观点列表数据
     *
     * @param typeId     类型Id
     * @param anchorId   锚点观点Id
     * @param refreshPos 起始位置
     * @param callBack
     */
    public void requestViewpointList(int typeId, long anchorId, int refreshPos,
                                     ValueCallBack callBack) {
        // Every call asks for GET_COUNT items whatever the other arguments are.
        TextRoomManager.getInstance().requestViewpointList_New(mRoomId, mLecturerId,
                typeId, anchorId, refreshPos, GET_COUNT, callBack);
    }

    /**
     * 请求下拉刷新的主观点列表<br>
     * {@link PullToRefreshView.OnHeaderRefreshListener}
     */
    private void requestRefreshViewpointList() {
        requestViewpointList(0, 0, 0, new ValueCallBack() {

            @Override
            public void onSuccess(Object object) {
                // The header spinner is stopped before the merge so it ends even when nothing new
                // arrives.
                mPullRefreshView.onHeaderRefreshFinish();
                @SuppressWarnings("unchecked")
                List<TextRoomViewpoint> list = (List<TextRoomViewpoint>) object;
                if(list != null) {
                    // Only a short page changes the footer here; re-enabling happens in the
                    // replace branch of addNewViewpointList.
                    changeLoadDisabled(list.size());
                }
                addNewViewpointList(list);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.e(TAG, "requestViewpointList error: code=" + errorCode + " message="
                        + errorMessage);
                mPullRefreshView.onHeaderRefreshFinish();
                ToastUtil.showToast(getActivity(), R.string.show_load_failed);
            }
        });
    }

    /**
     * 请求加载更多的主观点列表<br>
     * {@link PullToRefreshView.OnFooterLoadListener}
     */
    private void requestMoreViewpoint() {
        int typeId = 0;
        long anchorId = 0;
        // Anchors on the oldest loaded viewpoint; with nothing loaded, 0 is sent and the latest
        // page is requested.
        if (mList.size() > 0) {
            anchorId = mList.get(mList.size() - 1).getId();
        }
        // Kept so the reply can check that the list's tail is unchanged.
        final long requestAnchorId = anchorId;
        requestViewpointList(typeId, anchorId, 0, new ValueCallBack() {

            @Override
            public void onSuccess(Object object) {
                mPullRefreshView.onListViewFooterLoadFinish();
                @SuppressWarnings("unchecked")
                List<TextRoomViewpoint> list = (List<TextRoomViewpoint>) object;
                if(list != null) {
                    changeLoadDisabled(list.size());
                }
                addMoreViewpointList(requestAnchorId, list);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.e(TAG, "requestMoreViewpoint error: code=" + errorCode + " message="
                        + errorMessage);
                // Shows the footer's failed state instead of finishing the load.
                mPullRefreshView.setListViewLoadFailed();
            }
        });
    }

    /**
     * 添加新的主观点列表<br>
     * 下拉刷新或者初始化加载时调用
     *
     * @param list
     */
    private void addNewViewpointList(List<TextRoomViewpoint> list) {
        // Null or empty pages change nothing. The page is assumed newest first, so its last item
        // is its oldest.
        if (list != null && list.size() != 0) {
            boolean added = false;
            if (mList.size() == 0) {
                mList.addAll(list);
                added = true;
            } else {
                long topViewpointId = mList.get(0).getId();
                TextRoomViewpoint lastMsg = list.get(list.size() - 1);
                // Example: the top id is 40 and the page is 50 down to 46. Even 46 is newer than
                // 40, so the page can't be joined; the list is replaced and a full page re-enables
                // the footer.
                if (lastMsg.getId() > topViewpointId) {
                    // 拉取列表中最旧的观点也比当前最新观点新，则替换所有观点
                    if (mPullRefreshView != null && list.size() >= GET_COUNT) {
                        mPullRefreshView.setListViewLoadMoreEnable(true);
                    }
                    mList.clear();
                    mList.addAll(list);
                    added = true;
                } else {
                    // 否则将新观点插到头部，这里需要从最后一条开始插入，才能保证按时间倒序
                    for (int i = list.size() - 1; i >= 0; i--) {
                        TextRoomViewpoint viewpoint = list.get(i);
                        if (viewpoint.getId() > topViewpointId) {
                            mList.add(0, viewpoint);
                            added = true;
                        }
                    }
                }
            }
            if (added) {
                refreshAdapter();
            }
        }
    }

    /**
     * 添加加载更多的主观点列表
     *
     * @param anchorId 请求时的锚点观点Id
     * @param list
     */
    private void addMoreViewpointList(long anchorId, List<TextRoomViewpoint> list) {
        // Unlike the message list, an empty page is not filtered; appending it only triggers a
        // refresh with no new rows.
        if (list != null) {
            if (mList.size() > 0) {
                TextRoomViewpoint lastItem = mList.get(mList.size() - 1);
                // A refresh that replaced the list during the request changes the tail id, so the
                // page is dropped rather than appended after unrelated items.
                if (lastItem.getId() == anchorId) {
                    // 在请求更多数据后锚点数据没有变动才进行加载更多数据
                    mList.addAll(list);
                    refreshAdapter();
                }
            } else {
                mList.addAll(list);
                refreshAdapter();
            }
        }
    }

    /**
     * Prepends a pushed viewpoint and keeps the user's place when scrolled down. At first visible
     * position 3, the old row moves to 4 after the insert and setSelection(4) holds it. At the
     * top, or with no view, the new item is left in view.
     */
    public void addViewpoint(TextRoomViewpoint viewpoint) {
        boolean keepScroll = true;
        int pos = 0;
        if (mListView != null) {
            pos = mListView.getFirstVisiblePosition();
            if (pos == 0) {
                keepScroll = false;
            }
        } else {
            keepScroll = false;
        }
        mList.add(0, viewpoint);
        boolean refreshed = refreshAdapter();
        // Only adjusted when the adapter was updated; a deferred refresh has no rows to select.
        if (refreshed && keepScroll && mListView != null) {
            mListView.setSelection(pos + 1);
        }
    }

    /**
     * 函数返回是否刷新成功
     */
    private boolean refreshAdapter() {
        boolean refreshed = false;
        // Returns true only when the list view was updated; otherwise onCreateView completes the
        // refresh through needRefreshAdapter.
        if (!isAdded()) {
            // Fragment还没加载，无法刷新Adapter
            needRefreshAdapter = true;
        } else {
            needRefreshAdapter = false;
            if (mAdapter == null) {
                // Built on the first refresh over the shared mList; row taps come through the list
                // view's item listener, not the adapter.
                mAdapter = new TextRoomViewpointAdapter(getActivity(), 0, mList);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            refreshed = true;
        }
        return refreshed;
    }

    /**
     * 启动{@link ViewpointActivity}
     *
     * @param viewpoint
     */
    private void startViewpointActivity(TextRoomViewpoint viewpoint) {
        // These fields are written into the clicked item object, which travels in the Intent with
        // the room id and viewpoint id.
        viewpoint.setLecturerId(mLecturerId);
        viewpoint.setLecturerNick(mLecturerNick);
        // The clicked item is passed through the extra, so ViewpointActivity receives the lecturer
        // fields set above.
        startActivity(new Intent(getActivity(), ViewpointActivity.class)
                .putExtra("roomId", mRoomId)
                .putExtra("viewpointId", viewpoint.getId())
                .putExtra(Constant.EXTRA_NAME_VIEWPOINT, viewpoint));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the row object from the list's own adapter at the tapped position.
        startViewpointActivity((TextRoomViewpoint) parent.getAdapter().getItem(position));
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The header pull fetches the newest page.
        requestRefreshViewpointList();
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // The footer pull fetches viewpoints older than the last one shown.
        requestMoreViewpoint();
    }
}
