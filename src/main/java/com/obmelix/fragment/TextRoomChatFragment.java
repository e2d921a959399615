/*
 * Shows a text room's chat messages in a list and sends new ones, either to the whole room or to
 * one user picked from the list. Messages arrive through addMessage, which keeps them in mList
 * even while the fragment is detached and flags that the adapter must catch up on the next
 * onCreateView. setRoomId must be called before sending, because sendMessage posts to mRoomId.
 * Unsent drafts are kept for each target: setToChat and cancelToChat save the current text under
 * the old target and restore the new target's draft.
 */
package com.obmelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obmelix.TextRoomManager;
import com.obmelix.adapter.TextRoomChatAdapter;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.TextRoomChat;
import com.obmelix.util.LogUtil;
import com.obmelix.util.ToastUtil;
import com.obmelix.util.ViewUtil;
import com.obmelix.view.ChatInputWidget;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextRoomChatFragment extends BaseFragment {
    private static final String TAG = TextRoomChatFragment.class.getSimpleName();
    /**
     * Target id that means the whole room rather than one user.
     */
    private static final int DEFAULT_USERID = 0;

    private List<TextRoomChat> mList;
    private TextRoomChatAdapter mAdapter;
    private ListView mListView;
    private ChatInputWidget mChatInputView;
    private boolean needRefreshAdapter;
    private int mRoomId;
    /**
     * Unsent input text keyed by target user id, including DEFAULT_USERID for room-wide messages.
     */
    private Map<Integer, String> mToChatMessageMap;

    public TextRoomChatFragment() {
        mList = new ArrayList<TextRoomChat>();

        needRefreshAdapter = false;

        mToChatMessageMap = new HashMap<Integer, String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_textroom_chat, null);
            initView();
        }
        // Shows messages that arrived while the fragment was not attached.
        if (needRefreshAdapter) {
            initData();
        }
        return mRootView;
    }

    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.textroom_chat_lv_list);
        mChatInputView = (ChatInputWidget) mRootView.findViewById(R.id.textroom_chat_ci_chat_input);
        mChatInputView.init();
        mChatInputView.hideSelectMember();
        mChatInputView.setChatInputMenuListener(new ChatInputWidget.ChatInputMenuListener() {
            @Override
            public boolean onSendMessage(String content, int toUserId) {
                // Empty or null input is rejected with a toast instead of being sent.
                if ((content == null) || ("".equals(content))) {
                    ToastUtil.showToast(getActivity(), R.string.show_chat_empty);
                } else {
                    sendMessage(toUserId, content);
                }
                return false;
            }
        });
    }

    private void initData() {
        if (mList.size() > 0) {
            refreshAdapter(true);
        }
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    private void sendMessage(int toUserId, String message) {
        TextRoomManager.getInstance().sendChatMessage(mRoomId, toUserId, message, new ValueCallBack() {

            @Override
            public void onSuccess(Object object) {
                // The input is cleared only on success, so the text of a failed send stays for
                // another try.
                mChatInputView.clearText();
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.e(TAG, "set message error: code=" + code + " message=" + message);
                // No toast once the fragment has left its activity.
                if (getActivity() != null) {
                    ToastUtil.showToast(getActivity(), getString(R.string.show_send_failed));
                }
            }
        });
    }

    public void addMessage(TextRoomChat message) {
        boolean autoScroll = false;
        if (mListView != null) {
            // This is measured before the add, so the list auto-scrolls only if its last row was
            // visible. For example, with 10 messages and last visible position 9 it scrolls; at
            // position 5 it stays put.
            autoScroll = (mListView.getLastVisiblePosition() == (mList.size() - 1));
        }
        mList.add(message);
        // While detached the list only grows; refreshAdapter runs later from onCreateView through
        // initData.
        if (!isAdded()) {
            needRefreshAdapter = true;
        } else {
            refreshAdapter(autoScroll);
        }
    }

    private void refreshAdapter(boolean autoScroll) {
        needRefreshAdapter = false;
        // The first call wraps mList itself in the adapter, so later additions need only
        // notifyDataSetChanged. That first call never scrolls.
        if (mAdapter == null) {
            mAdapter = new TextRoomChatAdapter(getActivity(), 0, mList);
            mAdapter.setUserListener(new TextRoomChatAdapter.UserClickListener() {

                @Override
                public void onUserClick(int userId, String nick) {
                    setToChat(userId, nick);
                }
            });
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
            if (autoScroll) {
                mListView.setSelection(mList.size() - 1);
            }
        }
    }

    public boolean onBackPressed() {
        // Returns whatever the input widget reports for the Back press.
        return mChatInputView.onBackPressed();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consume = false;
        // Only a press outside the input widget is consumed. It closes the emoji panel and
        // keyboard and ends any private reply.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!(ViewUtil.isTouchPointInView(mChatInputView, ev.getX(), ev.getY()))) {
                cancelToChat();
                consume = true;
            }
            break;
        }
        return consume;
    }

    private void cancelToChat() {
        mChatInputView.hideEmojicon();
        mChatInputView.hideKeyboard();
        // When the target is already the whole room there is no draft to save or swap.
        if (mChatInputView.getToUserId() != DEFAULT_USERID) {
            mToChatMessageMap.put(mChatInputView.getToUserId(), mChatInputView.getText());
            mChatInputView.setToUserId(DEFAULT_USERID);
            // Restores the room-wide draft, which is null if none was saved.
            mChatInputView.setText(mToChatMessageMap.get(DEFAULT_USERID));
            mChatInputView.setHint(R.string.chat_hint_message);
        }
    }

    private void setToChat(int userId, String nick) {
        // Selecting the current target again keeps the typed text. Otherwise the draft is saved
        // under the old target, as cancelToChat does.
        if (mChatInputView.getToUserId() != userId) {
            mToChatMessageMap.put(mChatInputView.getToUserId(), mChatInputView.getText());
            mChatInputView.setToUserId(userId);
            mChatInputView.setHint(String.format(getString(R.string.hint_replay_to), nick));
            mChatInputView.setText(mToChatMessageMap.get(userId));
        }
    }
}
