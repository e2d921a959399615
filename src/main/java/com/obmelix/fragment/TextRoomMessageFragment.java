/*
 * Shows a room's text messages newest first in a pull-to-refresh list, filled in pages of
 * GET_COUNT through TextRoomManager. requestNewMessageList does the first load, a header pull
 * fetches the latest page again and merges it at the top, and a footer pull fetches older messages
 * anchored on the last item's id. Replies can arrive before the view exists or before the fragment
 * is added, so loadMoreEnable and needRefreshAdapter keep that work until onCreateView and
 * initView replay it. Every request sends mRoomId and mLecturerId, so the setters must run first.
 * The adapter's like and viewpoint clicks lead to a like request or to ViewpointActivity.
 */
package com.obmelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obmelix.Constant;
import com.obmelix.TextRoomManager;
import com.obmelix.activity.ViewpointActivity;
import com.obmelix.adapter.TextRoomMessageAdapter;
import com.obmelix.helper.CallBackHelper;
import com.obmelix.listener.CallBack;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.TextRoomMessage;
import com.obmelix.model.TextRoomLike;
import com.obmelix.model.TextRoomMessageCommon;
import com.obmelix.model.TextRoomViewpoint;
import com.obmelix.util.LogUtil;
import com.obmelix.util.ToastUtil;
import com.obmelix.view.pullview.PullToRefreshView;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文直播室消息Fragment
 */
public class TextRoomMessageFragment extends BaseFragment implements TextRoomMessageAdapter.LikeClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener {

    private static final String TAG = TextRoomMessageFragment.class.getSimpleName();

    /** 获取消息个数 */
    protected static final int GET_COUNT = 20;

    /**
     * 历史日期消息列表获取个数
     */
    private static final int HISTORY_DATE_GET_COUNT = 20;

    private ListView mListView;

    private TextRoomMessageAdapter mAdapter;

    /**
     * The single backing list, also handed to the adapter when it is built, so edits here show
     * after notifyDataSetChanged. The merge code expects index 0 to hold the largest id and the
     * last item the oldest, which is the anchor for loading more.
     */
    protected List<TextRoomMessage> mList = new ArrayList<TextRoomMessage>();

    private PullToRefreshView mPullRefreshView;

    /**
     * Sent with every list, history and like request; stays 0 if setRoomId is never called.
     */
    protected int mRoomId;

    protected int mLecturerId;

    /**
     * Only read when building the viewpoint item passed to ViewpointActivity.
     */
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
        // Views are inflated and wired only on the first call. Later calls reuse the cached root,
        // so the list view and its adapter stay bound.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_textroom_message, null);
            initView();
        }
        // isAdded() holds by the time onCreateView runs, so the deferred refresh can now bind the
        // adapter and clear the flag.
        if (needRefreshAdapter) {
            // 需要刷新Adapter，说明已经有数据了，则自动调用一次initData方法
            initData();
        }
        return mRootView;
    }

    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.textroom_message_lv_list);
        mPullRefreshView = (PullToRefreshView) mRootView
                .findViewById(R.id.textroom_message_prv_pull);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setOnFooterLoadListener(this);
        // Replays the footer state when the first page came back before this view was built.
        if (loadMoreEnable) {
            mPullRefreshView.setListViewLoadMoreEnable(true);
        }
    }

    private void initData() {
        // An empty list needs no adapter yet; the first merge that adds data creates it.
        if(mList.size() > 0) {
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
     * 请求新的消息列表数据
     */
    public void requestNewMessageList(final CallBack callBack) {
        // Anchor 0 asks for the latest page, the same request a header refresh sends.
        requestMessageList(0, new ValueCallBack() {

            @Override
            public void onSuccess(Object object) {
                @SuppressWarnings("unchecked")
                List<TextRoomMessage> list = (List<TextRoomMessage>) object;
                addNewMessageList(list);
                // A full page suggests older messages remain, so the footer is enabled: 20
                // returned turns it on, while 12 leaves it as it was. The flag is kept as well for
                // initView when the view doesn't exist yet.
                if (list != null && list.size() >= GET_COUNT) {
                    loadMoreEnable = true;
                    if (mPullRefreshView != null) {
                        // 初始化加载完成后，如果数据不少于GET_COUNT，可以加载更多
                        mPullRefreshView.setListViewLoadMoreEnable(true);
                    }
                }
                // Posted only after the list is merged, so the caller sees the updated data.
                CallBackHelper.postCallBackSuccess(callBack);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.e(TAG, "requestMessageList error: code=" + errorCode + " message="
                        + errorMessage);
                CallBackHelper.postCallBackError(callBack, errorCode, errorMessage);
            }
        });
    }

    /**
     * 请求下拉刷新的消息列表<br>
     * {@link PullToRefreshView.OnHeaderRefreshListener}
     */
    private void requestRefreshMessageList() {
        // Fetches the latest page again and merges it with addNewMessageList instead of replacing
        // the list blindly.
        requestMessageList(0, new ValueCallBack() {

            @Override
            public void onSuccess(Object object) {
                // The header spinner is stopped first so it ends even if the merge adds nothing.
                mPullRefreshView.onHeaderRefreshFinish();
                @SuppressWarnings("unchecked")
                List<TextRoomMessage> list = (List<TextRoomMessage>) object;
                if(list != null) {
                    // A short page turns the footer off. This path never turns it back on; only
                    // the replace branch of addNewMessageList does.
                    changeLoadDisabled(list.size());
                }
                addNewMessageList(list);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.e(TAG, "requestMessageList error: code=" + errorCode + " message="
                        + errorMessage);
                mPullRefreshView.onHeaderRefreshFinish();
                ToastUtil.showToast(getActivity(), R.string.show_load_failed);
            }
        });
    }

    /**
     * 修改加载更多的控制
     * @param size 本次获取的消息个数，少于GET_COUNT时关闭加载更多
     */
    private void changeLoadDisabled(int size) {
        // Only disables; a full page leaves the current footer state untouched.
        if(size < GET_COUNT) {
            mPullRefreshView.setListViewLoadMoreEnable(false);
        }
    }

    /**
     * 请求加载更多的消息列表<br>
     * {@link PullToRefreshView.OnFooterLoadListener}
     */
    private void requestMoreMessage() {
        // Anchors on the oldest loaded message. With nothing loaded, 0 is sent and the latest page
        // comes back, as on a first load.
        long anchorMessageId = 0;
        if (mList.size() > 0) {
            anchorMessageId = mList.get(mList.size() - 1).getId();
        }
        // Captured so the reply can check that the list's tail has not changed while the request
        // was pending.
        final long requestAnchorId = anchorMessageId;
        requestMessageList(anchorMessageId, new ValueCallBack() {

            @Override
            public void onSuccess(Object object) {
                mPullRefreshView.onListViewFooterLoadFinish();
                @SuppressWarnings("unchecked")
                List<TextRoomMessage> list = (List<TextRoomMessage>) object;
                if(list != null) {
                    changeLoadDisabled(list.size());
                }
                addMoreMessageList(requestAnchorId, list);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.e(TAG, "requestMessageList error: code=" + errorCode + " message="
                        + errorMessage);
                // Leaves the footer in its failed state instead of finishing the load.
                mPullRefreshView.setListViewLoadFailed();
            }
        });
    }

    /**
     * 请求房间消息列表数据
     *
     * @param lastMessageId    锚点messageId
     * @param callBack
     */
    protected void requestMessageList(long lastMessageId, final ValueCallBack callBack) {
        // Every list page asks for GET_COUNT items; lastMessageId 0 means "newest".
        TextRoomManager.getInstance().requestMessageList(mRoomId, mLecturerId,
                lastMessageId, GET_COUNT, callBack);
    }

    /**
     * 请求历史房间消息列表
     *
     * @param date      消息日期
     * @param callBack
     */
    public void requestHistoryDateList(int date, final ValueCallBack callBack) {
        // Results go only to the caller's callback and are never merged into mList.
        TextRoomManager.getInstance().requestHistoryDateList(mRoomId, mLecturerId,
                date, HISTORY_DATE_GET_COUNT, callBack);
    }

    private void requestLikeMessage(final TextRoomMessageCommon message) {
        TextRoomManager.getInstance().requestLikeMessage(mRoomId, message.getId(),
                new ValueCallBack() {

                    @Override
                    public void onSuccess(Object object) {
                        // A like the server refuses is a failure.
                        if (!((TextRoomLike) object).isSuccess()) {
                            onError(0, null);
                            return;
                        }
                        // Changes the same object the adapter renders, so the refresh below
                        // redraws the new count and liked state without a reload.
                        message.addLikeCount(1L);
                        message.setHasLike(true);
                        refreshAdapter();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // No toast once the fragment has left its activity.
                        if (getActivity() != null) {
                            ToastUtil.showToast(getActivity(),
                                    getActivity().getString(R.string.show_like_failed));
                        }
                    }
                });
    }

    /**
     * Prepends a pushed message. If the user has scrolled down, the visible item is kept in place.
     * At first visible position 5, the old item moves to 6 after the insert, so setSelection(6)
     * holds it. At position 0, or with no view, nothing is adjusted and the new message shows at
     * the top. A null message is ignored.
     */
    public void addMessage(TextRoomMessage message) {
        if (message != null) {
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
            mList.add(0, message);
            boolean refreshed = refreshAdapter();
            // Selection is only moved when the adapter really updated; otherwise the list view
            // doesn't show the new row yet.
            if (refreshed && keepScroll && mListView != null) {
                mListView.setSelection(pos + 1);
            }
        }
    }

    /**
     * 添加加载更多的消息列表
     *
     * @param anchorMessageId 请求时的锚点messageId
     * @param list
     */
    private void addMoreMessageList(long anchorMessageId, List<TextRoomMessage> list) {
        // Null or empty pages are ignored.
        if (list != null && list.size() != 0) {
            if (mList.size() > 0) {
                TextRoomMessage lastMsg = mList.get(mList.size() - 1);
                // If a refresh replaced the list during the request, the tail id no longer equals
                // the anchor and the page is dropped. For example, with anchor 500 and a new tail
                // of 900, the page is discarded instead of leaving a gap or mixing old and new.
                if (lastMsg.getId() == anchorMessageId) {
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
     * 添加新的消息列表<br>
     * 下拉刷新或者初始化加载时调用
     *
     * @param list
     */
    private void addNewMessageList(List<TextRoomMessage> list) {
        // Merges a latest page into the list, assuming the page is ordered newest first so its
        // last item is its oldest.
        if (list != null && list.size() != 0) {
            boolean added = false;
            if (mList.size() == 0) {
                mList.addAll(list);
                added = true;
            } else {
                long topMessageId = mList.get(0).getId();
                TextRoomMessage lastMsg = list.get(list.size() - 1);
                // Example: the top id is 100 and the page is 105, 104, 103. Its oldest item (103)
                // is newer than 100, so the page can't be joined to the list; the old items are
                // dropped and the footer is enabled again for a full page.
                if (lastMsg.getId() > topMessageId) {
                    // 拉取列表中最旧的消息也比当前最新消息新，则替换所有消息
                    mList.clear();
                    mList.addAll(list);
                    if (mPullRefreshView != null && list.size() >= GET_COUNT) {
                        mPullRefreshView.setListViewLoadMoreEnable(true);
                    }
                    added = true;
                } else {
                    // 否则将新消息插到头部，这里需要从最后一条开始插入，才能保证消息按时间倒序
                    for (int i = list.size() - 1; i >= 0; i--) {
                        TextRoomMessage msg = list.get(i);
                        if (msg.getId() > topMessageId) {
                            mList.add(0, msg);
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
     * 函数返回是否刷新成功
     */
    private boolean refreshAdapter() {
        // Returns true only when the list view was actually updated. When the fragment is not
        // added, the refresh is deferred through needRefreshAdapter, which onCreateView checks.
        boolean refreshed = false;
        if (!isAdded()) {
            // Fragment还没加载，无法刷新Adapter
            needRefreshAdapter = true;
        } else {
            needRefreshAdapter = false;
            if (mAdapter == null) {
                // The adapter is built on the first refresh that has data, over the shared mList,
                // and this fragment receives its like and viewpoint clicks.
                mAdapter = new TextRoomMessageAdapter(getActivity(), 0, mList);
                mAdapter.setLikeClickListener(this);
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
     * @param viewpointId
     */
    private void startViewpointActivity(long viewpointId) {
        // roomId is sent as an int extra and viewpointId as a long extra. The receiver must read
        // them with matching types. The lecturer travels in a viewpoint item, as from the
        // viewpoint list.
        TextRoomViewpoint viewpoint = new TextRoomViewpoint();
        // A new item carrying only the lecturer fields; the viewpoint id travels as its own extra.
        viewpoint.setLecturerId(mLecturerId);
        viewpoint.setLecturerNick(mLecturerNick);
        startActivity(new Intent(getActivity(), ViewpointActivity.class)
                .putExtra("roomId", mRoomId)
                .putExtra("viewpointId", viewpointId)
                .putExtra(Constant.EXTRA_NAME_VIEWPOINT, viewpoint));
    }

    /**
     * Called by the adapter for a message row's like action.
     */
    @Override
    public void onLikeClick(TextRoomMessageCommon message) {
        requestLikeMessage(message);
    }

    @Override
    public void onViewpointClick(long viewpointId) {
        startViewpointActivity(viewpointId);
    }

    /**
     * The header pull fetches the newest page.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestRefreshMessageList();
    }

    /**
     * The footer pull fetches the page older than the last loaded message.
     */
    @Override
    public void onFooterLoad(PullToRefreshView view) {
        requestMoreMessage();
    }
}
