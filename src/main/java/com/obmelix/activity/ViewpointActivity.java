/*
 * Shows one viewpoint with its comment list and lets the user like it, comment on it or reply to a
 * comment. onCreate reads the ids and the list item from the Intent and requests the viewpoint.
 * When that request succeeds, initData fills the header and loads the first page of comments.
 * mList is shared with the adapter and keeps comments with the highest id at the top: first and
 * refreshed pages merge at the front, and footer loads append older pages after the last id.
 * mToCommentId and mReplyCommentMap track the reply target and one draft per target; item clicks
 * switch them, and cancelReply resets them on back or on a touch outside the input.
 */
package com.obmelix.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obmelix.Constant;
import com.obmelix.TextRoomManager;
import com.obmelix.adapter.ViewpointCommentAdapter;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.TextRoomLike;
import com.obmelix.model.TextRoomViewpoint;
import com.obmelix.model.ViewpointComment;
import com.obmelix.util.AppUtil;
import com.obmelix.util.DateUtil;
import com.obmelix.util.LogUtil;
import com.obmelix.util.StrUtil;
import com.obmelix.util.ToastUtil;
import com.obmelix.util.ViewUtil;
import com.obmelix.view.ChatInputWidget;
import com.obmelix.view.ChatTextView;
import com.obmelix.view.pullview.PullToRefreshView;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 观点内容
 *
 */

public class ViewpointActivity extends TitleBarActivity implements View.OnClickListener, PullToRefreshView.OnFooterLoadListener, AdapterView.OnItemClickListener {
    private static final String TAG = ViewpointActivity.class.getSimpleName();

    /**
     * Page size sent with every comment request; a page shorter than this means no older comments
     * remain.
     */
    private static final int GET_COUNT = 20;

    /**
     * Taken from the Intent at first, then overwritten with the loaded viewpoint's values in
     * initData.
     */
    private int mRoomId;
    private long mViewpointId;

    private TextView mTitleTextView;
    private TextView mAuthorTextView;
    private TextView mTimeTitleTextView;
    private ChatTextView mContentTextView;
    private Button mLikeButton;
    private PullToRefreshView mPullRefreshView;
    private ListView mListView;
    private ChatInputWidget mChatInputView;

    private ViewpointCommentAdapter mAdapter;
    /**
     * The adapter holds this same list, so changes here appear only after refreshAdapter runs.
     */
    private List<ViewpointComment> mList = new ArrayList<>();

    /**
     * 0 means a plain comment on the viewpoint; any other value is the id of the comment being
     * replied to, and it is sent with the post.
     */
    private long mToCommentId = 0L;
    /**
     * Unsent drafts keyed by reply target; key 0 holds the draft for a plain comment.
     */
    private Map<Long, String> mReplyCommentMap = new HashMap<>();

    /**
     * Stays null until requestViewpoint succeeds; initData and the like request read it.
     */
    private TextRoomViewpoint mViewpoint;
    /**
     * The list item from the Intent: it holds the lecturer, which the server's viewpoint lacks.
     */
    private TextRoomViewpoint mItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpoint);

        // Both ids default to 0 when the extras are absent.
        mRoomId = getIntent().getIntExtra("roomId", 0);
        mViewpointId = getIntent().getLongExtra("viewpointId", 0);
        // initData and requestComment read the lecturer's nickname and id from this item.
        mItem = (TextRoomViewpoint) getIntent().getSerializableExtra(Constant.EXTRA_NAME_VIEWPOINT);

        initView();
        initTitleBar(getString(R.string.viewpoint));

        // The header stays empty until this asynchronous request returns.
        requestViewpoint();
    }

    private void initView() {
        // Inflated without a parent and added to the list before any adapter is set, so the header
        // occupies position 0 in the list.
        View headerView = getLayoutInflater().inflate(R.layout.item_viewpoint_content, null);
        mTitleTextView = (TextView) headerView.findViewById(R.id.viewpoint_tv_title);
        mAuthorTextView = (TextView) headerView.findViewById(R.id.viewpoint_tv_author);
        mTimeTitleTextView = (TextView) headerView.findViewById(R.id.viewpoint_tv_time);
        mContentTextView = (ChatTextView) headerView.findViewById(R.id.viewpoint_tv_content);
        mLikeButton = (Button) headerView.findViewById(R.id.viewpoint_bt_like);

        mPullRefreshView = (PullToRefreshView) findViewById(R.id.viewpoint_prv_pull);
        mListView = (ListView) findViewById(R.id.viewpoint_lv_comment);
        mListView.addHeaderView(headerView);
        mListView.setHeaderDividersEnabled(false);
        mListView.setOnItemClickListener(this);

        mChatInputView = (ChatInputWidget) findViewById(R.id.viewpoint_ci_chat_input);
        mChatInputView.init();
        mChatInputView.hideSelectMember();
        mChatInputView.setHint(R.string.chat_hint_comment);
        mChatInputView.requestFocus();
        // A send with toUserId 0 is addressed to the lecturer inside requestComment.
        mChatInputView.setChatInputMenuListener(new ChatInputWidget.ChatInputMenuListener() {
            @Override
            public boolean onSendMessage(String content, int toUserId) {
                requestComment(content, toUserId);
                return false;
            }
        });

        // Only footer loading is used; pulling down to refresh is disabled.
        mPullRefreshView.setPullRefreshEnable(false);
        mPullRefreshView.setOnFooterLoadListener(this);
        mLikeButton.setOnClickListener(this);
    }

    private void initData() {
        if (mViewpoint != null) {
            mTitleTextView.setText(mViewpoint.getTitle());
            mAuthorTextView.setText(String.format(getString(R.string.viewpoint_text_author), mItem.getLecturerNick()));
            mTimeTitleTextView.setText(DateUtil.formatDateStr2Desc(mViewpoint.getTime(), "yyyy-MM-dd HH:mm"));
            mContentTextView.setText(mViewpoint.getContent());
            mLikeButton.setText(String.format(getString(R.string.viewpoint_button_like), mViewpoint.getLikeCount()));

            // Later comment and like requests use the server's ids rather than the Intent extras.
            mRoomId = mViewpoint.getRoomId();
            mViewpointId = mViewpoint.getId();

            // The first call sets the adapter, even over an empty list; the ListView shows
            // nothing, not even its header, until an adapter is set.
            refreshAdapter();
            requestNewCommentList();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the input widget reports that it did not consume the back
        // press.
        if (mChatInputView.onBackPressed()) {
            cancelReply();
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press anywhere outside the input widget ends reply mode before the event is dispatched
        // normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!ViewUtil.isTouchPointInView(mChatInputView, ev.getX(), ev.getY())) {
                cancelReply();
            }
            return super.dispatchTouchEvent(ev);
        }
        // For the other actions this does what Activity.dispatchTouchEvent does, minus
        // onUserInteraction, which Activity calls only on ACTION_DOWN.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * This only ever disables loading. For example, 12 comments against a page size of 20 turns
     * the footer off; the callers turn it back on after a full page.
     */
    private void changeLoadDisabled(int size) {
        if (size < GET_COUNT) {
            mPullRefreshView.setListViewLoadMoreEnable(false);
        }
    }

    /**
     * lastId 0 asks for the newest page.
     */
    private void requestNewCommentList() {
        requestCommentList(0, 0, new ValueCallBack() {
            @Override
            public void onSuccess(Object data) {
                List<ViewpointComment> commentList = (List<ViewpointComment>) data;
                if (commentList != null) {
                    changeLoadDisabled(commentList.size());
                }
                addNewCommentList(commentList);

                // A full page of 20 or more means older comments may exist, so the footer is
                // re-enabled.
                if (commentList != null && commentList.size() >= GET_COUNT && mPullRefreshView != null) {
                    mPullRefreshView.setListViewLoadMoreEnable(true);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                LogUtil.e(TAG, "requestCommentList error: code=" + errorCode + " message=" + msg);
                ToastUtil.showToast(ViewpointActivity.this, R.string.show_load_failed);
            }
        });
    }

    /**
     * Called after a comment is posted, so the new comment is fetched and merged at the top.
     */
    private void requestRefreshCommentList() {
        requestCommentList(0, 0, new ValueCallBack() {
            @Override
            public void onSuccess(Object data) {
                List<ViewpointComment> commentList = (List<ViewpointComment>) data;
                if (commentList != null) {
                    changeLoadDisabled(commentList.size());
                }
                addNewCommentList(commentList);

                if (commentList != null && commentList.size() >= GET_COUNT && mPullRefreshView != null) {
                    mPullRefreshView.setListViewLoadMoreEnable(true);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                LogUtil.e(TAG, "requestCommentList error: code=" + errorCode + " message=" + msg);
                ToastUtil.showToast(ViewpointActivity.this, R.string.show_load_failed);
            }
        });
    }

    private void requestMoreCommentList() {
        // The bottom entry is the oldest loaded comment; an empty list sends 0, which asks for the
        // newest page again.
        long lastId = 0;
        if (mList.size() > 0) {
            ViewpointComment comment = mList.get(mList.size() - 1);
            lastId = comment.getId();
        }
        // Kept so that addMoreCommentList can detect whether the end of the list changed while the
        // request was pending.
        final long lastCommentId = lastId;

        requestCommentList(lastId, 0, new ValueCallBack() {
            @Override
            public void onSuccess(Object data) {
                // The footer is reset before the data is checked, so it stops loading even when
                // the result is null.
                mPullRefreshView.onListViewFooterLoadFinish();

                List<ViewpointComment> commentList = (List<ViewpointComment>) data;
                if (commentList != null) {
                    changeLoadDisabled(commentList.size());
                }
                addMoreCommentList(lastCommentId, commentList);
            }

            @Override
            public void onError(int errorCode, String msg) {
                LogUtil.e(TAG, "requestMoreViewpoint error: code=" + errorCode + " message=" + msg);
                // Failure marks the footer as failed, without a toast.
                mPullRefreshView.setListViewLoadFailed();
            }
        });
    }

    private void requestViewpoint() {
        TextRoomManager.getInstance().requestViewpoint(mRoomId, mViewpointId, new ValueCallBack() {
            @Override
            public void onSuccess(Object data) {
                TextRoomViewpoint viewpoint = (TextRoomViewpoint) data;
                if (viewpoint != null) {
                    mViewpoint = viewpoint;
                    initData();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                LogUtil.e(TAG, "requestViewpoint error: code=" + errorCode + " message=" + msg);
                ToastUtil.showToast(ViewpointActivity.this, R.string.show_load_failed);
            }
        });
    }

    /**
     * Every caller passes a startId of 0, so pages differ only by lastId.
     */
    private void requestCommentList(long lastId, long startId, ValueCallBack valueCallBack) {
        TextRoomManager.getInstance().requestViewpointCommentList(mRoomId, mViewpointId, lastId, startId, GET_COUNT, valueCallBack);
    }

    private void requestLikeViewpoint() {
        // The button stays disabled after a successful like; only a failure re-enables it.
        mLikeButton.setEnabled(false);
        TextRoomManager.getInstance().requestLikeViewpoint(mViewpoint.getRoomId(), mViewpoint.getId(), new ValueCallBack() {
            @Override
            public void onSuccess(Object data) {
                TextRoomLike like = (TextRoomLike) data;
                if (like != null) {
                    if (like.isSuccess()) {
                        // The count is raised locally rather than reloaded; 5 likes show as 6,
                        // using the already-liked text.
                        mViewpoint.addLikeCount(1);
                        mLikeButton.setText(String.format(getString(R.string.viewpoint_button_has_like), mViewpoint.getLikeCount()));
                    } else {
                        ToastUtil.showToast(ViewpointActivity.this, getString(R.string.show_like_failed));
                        mLikeButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                ToastUtil.showToast(ViewpointActivity.this, getString(R.string.show_like_failed));
                mLikeButton.setEnabled(true);
            }
        });
    }

    private void requestComment(String comment, int toUserId) {
        // Empty text only shows a toast and sends nothing.
        if (!StrUtil.isEmpty(comment)) {
            if (toUserId == 0) {
                toUserId = mItem.getLecturerId();
            }

            // On success the draft is cleared and the list refreshed, but mToCommentId is left
            // unchanged.
            TextRoomManager.getInstance().requestCommentViewpoint(mRoomId, mViewpointId, toUserId, mToCommentId, comment, new ValueCallBack() {
                @Override
                public void onSuccess(Object data) {
                    mChatInputView.clearText();
                    requestRefreshCommentList();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    LogUtil.e(TAG, "requestComment error: code=" + errorCode + " message=" + msg);
                    ToastUtil.showToast(ViewpointActivity.this, getString(R.string.show_comment_failed));
                }
            });
        } else {
            ToastUtil.showToast(ViewpointActivity.this, getString(R.string.show_comment_empty));
        }
    }

    /**
     * Merges a first or refreshed page into the top of mList. Suppose the top id is 50. A page of
     * 80 down to 61 has its last id above 50, so the gap cannot be closed and the list is
     * replaced. A page of 53 down to 34 is walked from its end, and 51, 52 and 53 are each
     * inserted at index 0, giving 53, 52, 51, 50. Nothing is redrawn when no id is new.
     */
    private void addNewCommentList(List<ViewpointComment> commentList) {
        if (commentList != null && commentList.size() != 0) {
            boolean isAdded = false;
            if (mList.size() == 0) {
                mList.addAll(commentList);
                isAdded = true;
            } else {
                long lastCommentId = mList.get(0).getId();
                if (commentList.get(commentList.size() - 1).getId() > lastCommentId) {
                    mList.clear();
                    mList.addAll(commentList);
                    isAdded = true;
                } else {
                    for (int i = commentList.size() - 1; i >= 0; i--) {
                        ViewpointComment comment = commentList.get(i);
                        if (comment.getId() > lastCommentId) {
                            mList.add(0, comment);
                            isAdded = true;
                        }
                    }
                }
            }

            if (isAdded) {
                refreshAdapter();
            }
        }
    }

    /**
     * A page is appended only if the list is empty or still ends at the id it was requested after;
     * otherwise, as after a refresh replaced the list, it is dropped.
     */
    private void addMoreCommentList(long lastId, List<ViewpointComment> commentList) {
        if (commentList != null &&
                (mList.size() <= 0 || mList.get(mList.size() - 1).getId() == lastId)) {
            mList.addAll(commentList);
            refreshAdapter();
        }
    }

    /**
     * The adapter is created only once, over mList; later calls just notify it.
     */
    private void refreshAdapter() {
        if (mAdapter == null) {
            mAdapter = new ViewpointCommentAdapter(this, 0, mList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Emoji panel and keyboard are hidden on every call; the drafts change only when a reply was
     * in progress.
     */
    private void cancelReply() {
        mChatInputView.hideEmojicon();
        mChatInputView.hideKeyboard();

        if (mToCommentId != 0) {
            // The reply draft is saved under its comment id, and the plain-comment draft under key
            // 0 is restored.
            mReplyCommentMap.put(mToCommentId, mChatInputView.getText());
            mChatInputView.setText(mReplyCommentMap.get(0L));
            mChatInputView.setHint(R.string.chat_hint_comment);
        }
        mToCommentId = 0;
    }

    @Override
    public void onClick(View v) {
        // The like button is the only view given this listener.
        switch (v.getId()) {
            case R.id.viewpoint_bt_like:
                requestLikeViewpoint();
                break;
        }
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        requestMoreCommentList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter here wraps the header, so position 0 returns the header's data, which is
        // null, and is ignored.
        ViewpointComment comment = (ViewpointComment) parent.getAdapter().getItem(position);
        if (comment != null) {
            // The current draft is stored under the current target (0 or the previous reply), then
            // any draft saved for the clicked comment is loaded.
            mReplyCommentMap.put(mToCommentId, mChatInputView.getText());
            mChatInputView.setText(mReplyCommentMap.get(comment.getId()));
            mToCommentId = comment.getId();
            mChatInputView.setHint(String.format(getString(R.string.hint_replay_to), comment.getFromNick()));

            // Points the widget at the author of the clicked comment, so a send carries a user id
            // other than 0 and is not redirected to the lecturer.
            mChatInputView.setToUserId(comment.getFrom());
            AppUtil.showSoftInput(this);
        }
    }
}
