/*
 * Decodes text-room packets for one main command. Each sub-command is routed either to a pending
 * request callback or, for pushed messages, chats and viewpoints, to the room listener through
 * ThreadManager.post. Several list requests arrive as a begin packet, any number of item packets
 * and an end packet. Begin resets a field list and marks the callback as receiving, each item is
 * added while it is receiving, and end removes the callback and hands it the list. Callbacks are
 * found by a fixed id in the base map, by prefix plus target id in this class's own map for likes,
 * or by packet id for mobile responses.
 */
package com.obmelix.packet.decoder;

import com.obmelix.listener.SocketListener;
import com.obmelix.listener.TextRoomListener;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.JoinRoomError;
import com.obmelix.model.TextRoomChat;
import com.obmelix.model.TextRoomLike;
import com.obmelix.model.TextRoomMessage;
import com.obmelix.model.TextRoomViewpoint;
import com.obmelix.model.ViewpointComment;
import com.obmelix.packet.PacketConstant.MainCmd;
import com.obmelix.packet.PacketConstant.SubCmd;
import com.obmelix.packet.RequestPacketCallBack;
import com.obmelix.packet.received.JoinRoomErr;
import com.obmelix.packet.received.JoinRoomRes;
import com.obmelix.packet.received.ReceivedPacket;
import com.obmelix.packet.received.TextLiveChatReplyRes;
import com.obmelix.packet.received.TextLiveHistoryListRes;
import com.obmelix.packet.received.TextRoomInterestForRes;
import com.obmelix.packet.received.TextRoomLiveActionRes;
import com.obmelix.packet.received.TextRoomLiveChatRes;
import com.obmelix.packet.received.TextRoomLiveListRes;
import com.obmelix.packet.received.TextRoomLiveMessageRes;
import com.obmelix.packet.received.TextRoomLivePointNoty;
import com.obmelix.packet.received.TextRoomLiveViewRes;
import com.obmelix.packet.received.TextRoomTeacherNoty;
import com.obmelix.packet.received.TextRoomViewInfoRes;
import com.obmelix.packet.received.TextRoomViewpointListRes;
import com.obmelix.packet.received.TextRoomZanForRes;
import com.obmelix.util.ThreadManager;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextRoomPacketDecoder extends PacketDecoder
{
    private final static String TAG = TextRoomPacketDecoder.class.getSimpleName();
    private final static short CMD_MAIN =                   MainCmd.MDM_Vchat_Text;
    /**
     * Fixed ids give one pending request of each kind a slot in the base map. A second request of
     * the same kind shares the id, so only the first is kept until it is taken or times out.
     */
    public final static String CALLBACK_ID_JOINROOM =       "1";
    public final static String CALLBACK_ID_REQUEST_POINT_MESSAGE = "3";
    /**
     * Prefixes are joined with a numeric id, so several like requests can wait at once. For
     * example, message 42 gives like_message_42.
     */
    public final static String CALLBACK_ID_PREFIX_LIKE_MESSAGE =    "like_message_";
    public final static String CALLBACK_ID_REQUEST_HISTORY_MESSAGE = "4";
    public final static String CALLBACK_ID_REQUEST_LECTURER_DETAIL = "5";
    public final static String CALLBACK_ID_REQUEST_FOLLOW_LECTURER = "6";
    public final static String CALLBACK_ID_REQUEST_VIEWPOINT_LIST = "7";
    public final static String CALLBACK_ID_REQUEST_VIEWPOINT = "8";
    public final static String CALLBACK_ID_REQUEST_VIEWPOINT_COMMENT_LIST = "9";
    public final static String CALLBACK_ID_REQUEST_COMMENT_VIEWPOINT =  "10";
    public final static String CALLBACK_ID_PREFIX_LIKE_VIEWPOINT =  "like_viewpoint_";

    /**
     * Each list is filled between a begin and an end packet. Every begin replaces it with a new
     * list, and the end packet hands the current list object to the callback.
     */
    private List<TextRoomMessage> mTextRoomHistoryMessageList;
    private List<TextRoomMessage> mTextRoomPointMessageList;
    private List<ViewpointComment> mViewpointCommentList;
    private List<TextRoomViewpoint> mTextRoomViewpointList;
    /**
     * Holds only like callbacks, apart from the base map, and is guarded by synchronizing on
     * itself.
     */
    private Map<String, RequestPacketCallBack> mIdRequestPacketCallBackMap = new HashMap<>();
    private TextRoomListener mTextRoomListener;
    private SocketListener mSocketListener;

    /**
     * The socket hooks and the pushed-message cases check their listener for null. The join
     * results call the room listener unchecked, so those results need a non-null room listener.
     */
    public TextRoomPacketDecoder(TextRoomListener roomListener, SocketListener socketListener)
    {
        mTextRoomListener = roomListener;
        mSocketListener = socketListener;
    }

    /**
     * Registering again for a message that already has a pending like callback keeps the first
     * one, unless that one has timed out.
     */
    public void addMessageLikeCallBackFilter(long messageId, ValueCallBack listener, long timeout) {
        String id = CALLBACK_ID_PREFIX_LIKE_MESSAGE +messageId;
        synchronized (mIdRequestPacketCallBackMap) {
            if (!mIdRequestPacketCallBackMap.containsKey(id) || mIdRequestPacketCallBackMap.get(id).isTimeOutRequestMessage()) {
                RequestPacketCallBack callBack = new RequestPacketCallBack(id, listener, timeout, getTimer());
                mIdRequestPacketCallBackMap.put(id, callBack);
            }
        }
    }

    /**
     * Same keep-the-first rule as message likes, but under the viewpoint-like prefix. A message
     * and a viewpoint with the same id therefore hold separate callbacks.
     */
    public void addViewpointLikeCallBackFilter(long messageId, ValueCallBack listener, long timeout) {
        String id = CALLBACK_ID_PREFIX_LIKE_VIEWPOINT+messageId;
        synchronized (mIdRequestPacketCallBackMap) {
            if (!mIdRequestPacketCallBackMap.containsKey(id) || mIdRequestPacketCallBackMap.get(id).isTimeOutRequestMessage()) {
                RequestPacketCallBack callBack = new RequestPacketCallBack(id, listener, timeout, getTimer());
                mIdRequestPacketCallBackMap.put(id, callBack);
            }
        }
    }

    /**
     * Always removes the entry, so a like callback fires at most once. Returns null when none is
     * pending.
     */
    private RequestPacketCallBack getIdRequestPacketCallBack(String id) {
        synchronized (mIdRequestPacketCallBackMap) {
            RequestPacketCallBack callBack = mIdRequestPacketCallBackMap.get(id);
            mIdRequestPacketCallBackMap.remove(id);
            return callBack;
        }
    }

    @Override
    public void onSocketIdle() {
        if (mSocketListener != null) {
            mSocketListener.onSocketIdle();
        }
    }

    @Override
    public void onSocketInactive() {

        if (mSocketListener != null) {
            mSocketListener.onSocketInactive();
        }
    }

    @Override
    public boolean acceptPacket(short mainCMD)
    {
        if (mainCMD == CMD_MAIN) {
            return true;
        }
        return false;
    }

    @Override
    public ReceivedPacket parsePacket(ReceivedPacket head, ByteBuf byteBuf)
    {
        ReceivedPacket result = head;
        final int subCmd = head.getSubCmd();
        // Sub-commands with no case, and the begin and end markers, return the header itself as
        // the result.
        switch (subCmd) {

            // join room failed
            case SubCmd.Sub_Vchat_TextRoomJoinErr:
                JoinRoomErr err = new JoinRoomErr(head, byteBuf);
                result = err;
                // The error data is read into a final local so the posted Runnable, which runs
                // later, can use it.
                final JoinRoomError joinRoomError = (JoinRoomError) err.getData();
                ThreadManager.post(2, new Runnable() {
                    @Override
                    public void run() {
                        mTextRoomListener.onLoginError(joinRoomError.getErrorId(),null);
                    }
                });
                break;
            // join room succeeded
            case SubCmd.Sub_Vchat_TextRoomJoinRes:
                JoinRoomRes joinRoomRes = new JoinRoomRes(head, byteBuf);
                result = joinRoomRes;

                ThreadManager.post(2, new Runnable() {
                    @Override
                    public void run() {
                        mTextRoomListener.onLoginSuccess();
                    }
                });
                break;
            // lecturer detail
            case SubCmd.Sub_Vchat_TextRoomTeacherNotify:
                // Looked up and removed before the body is parsed, whether or not a callback is
                // waiting.
                RequestPacketCallBack lecturerDetailCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_LECTURER_DETAIL, true);
                TextRoomTeacherNoty textRoomTeacherNotyMessageRes = new TextRoomTeacherNoty(head, byteBuf);
                result = textRoomTeacherNotyMessageRes;
                if (lecturerDetailCallBack != null) {
                    lecturerDetailCallBack.onSuccess(result.getData());
                }

                break;
            // point message list: begin, item, end
            case SubCmd.Sub_Vchat_TextRoomLivePointBegin:
                // Looked up without removal so the same callback stays registered for the item and
                // end packets.
                RequestPacketCallBack pointBeginCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_POINT_MESSAGE, false);
                // The list is reset even when no request is waiting. Items from an earlier run are
                // therefore never delivered with the next one.
                mTextRoomPointMessageList = new ArrayList<>();
                // Only a callback in its begin state moves to receiving; any other state is left
                // as it is.
                if ((pointBeginCallBack != null) && (pointBeginCallBack.isBeginRequestMessage())) {
                    pointBeginCallBack.setReceiving();
                }
                break;
            case SubCmd.Sub_Vchat_TextRoomLivePointNotify:
                RequestPacketCallBack pointCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_POINT_MESSAGE, false);
                TextRoomLivePointNoty textRoomLivePointNoty = new TextRoomLivePointNoty(head, byteBuf);
                result = textRoomLivePointNoty;
                TextRoomMessage message = (TextRoomMessage)textRoomLivePointNoty.getData();
                if (pointCallBack != null) {
                    // An item counts only while the callback is receiving, the list exists and the
                    // packet carried a message. Otherwise the parsed packet is still returned but
                    // nothing is collected.
                    if ((pointCallBack.isReceiveRequestMessage()) &&(mTextRoomPointMessageList != null)
                            &&(message != null))
                    {
                        // Inserting at the front reverses arrival order: items A, B, C give the
                        // list [C, B, A].
                        mTextRoomPointMessageList.add(0, message);
                    }
                }
                break;
            case SubCmd.Sub_Vchat_TextRoomLivePointEnd:
                RequestPacketCallBack pointFinishCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_POINT_MESSAGE, true);
                if (pointFinishCallBack != null) {
                    // The list is delivered without checking the receiving state, so it is null if
                    // no begin packet ever arrived.
                    pointFinishCallBack.onSuccess(mTextRoomPointMessageList);
                }
                break;
            // live message pushed
            case SubCmd.Sub_Vchat_TextRoomLiveMessageRes:
                TextRoomLiveMessageRes textRoomLiveMessageRes = new TextRoomLiveMessageRes(head, byteBuf);
                result = textRoomLiveMessageRes;
                // Pushed messages go only to the room listener and never touch request callbacks.
                if (mTextRoomListener != null)
                {
                    // Read into a final local so the posted Runnable can capture it.
                    final TextRoomMessage textRoomMessage = (TextRoomMessage)result.getData();
                    ThreadManager.post(2, new Runnable() {
                        @Override
                        public void run() {
                            mTextRoomListener.onMessage(textRoomMessage);
                        }
                    });
                }
                break;
            // follow lecturer result
            case SubCmd.Sub_Vchat_TextRoomInterestForRes:
                RequestPacketCallBack followCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_FOLLOW_LECTURER, true);
                TextRoomInterestForRes followRes = new TextRoomInterestForRes(head, byteBuf);
                result = followRes;
                if (followCallBack != null) {
                    followCallBack.onSuccess(followRes.getData());
                }
                break;
            // message like result
            case SubCmd.Sub_Vchat_TextRoomZanForRes:
                TextRoomZanForRes zanForRes = new TextRoomZanForRes(head, byteBuf);
                result = zanForRes;
                // The like result carries the message id that picks the callback. For example, id
                // 42 looks up like_message_42 and removes it.
                TextRoomLike textRoomLike = (TextRoomLike) result.getData();
                if (textRoomLike != null) {
                    RequestPacketCallBack likeCallBack = getIdRequestPacketCallBack(CALLBACK_ID_PREFIX_LIKE_MESSAGE + textRoomLike.getMessageId());
                    if (likeCallBack != null) {
                        likeCallBack.onSuccess(textRoomLike);
                    }
                }
                break;
            // chat message pushed
            case SubCmd.Sub_Vchat_TextRoomLiveChatRes:
                TextRoomLiveChatRes liveChatRes = new TextRoomLiveChatRes(head, byteBuf);
                result = liveChatRes;
                if (mTextRoomListener != null)
                {
                    final TextRoomChat chat = (TextRoomChat) liveChatRes.getData();
                    ThreadManager.post(2, new Runnable() {
                        @Override
                        public void run() {
                            mTextRoomListener.onChatMessage(chat);
                        }
                    });
                }
                break;
            // chat reply pushed
            case SubCmd.Sub_Vchat_TextLiveChatReplyRes:
                TextLiveChatReplyRes textLiveChatReplyRes = new TextLiveChatReplyRes(head, byteBuf);
                result = textLiveChatReplyRes;
                if (mTextRoomListener != null)
                {
                    // A reply packet's data is a mixed list. In list order, each item goes to
                    // onChatMessage or onMessage by its runtime type, and items of any other type
                    // are skipped.
                    final List<Object> dataArray = (List) result.getData();
                    if (dataArray != null) {
                        ThreadManager.post(2, new Runnable() {
                            @Override
                            public void run() {
                                for (Object item : dataArray) {
                                    if (item instanceof TextRoomChat) {
                                        mTextRoomListener.onChatMessage((TextRoomChat)item);
                                    } else if (item instanceof TextRoomMessage) {
                                        mTextRoomListener.onMessage((TextRoomMessage)item);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            // viewpoint list: begin, item, end
            case SubCmd.Sub_Vchat_TextRoomLiveViewBegin:
                RequestPacketCallBack viewpointListBeginCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_VIEWPOINT_LIST, false);
                // Same begin step as for point messages, for the viewpoint-list callback.
                mTextRoomViewpointList = new ArrayList<>();
                if ((viewpointListBeginCallBack != null) && (viewpointListBeginCallBack.isBeginRequestMessage())) {
                    viewpointListBeginCallBack.setReceiving();
                }
                break;
            //观点列表Response
            case SubCmd.Sub_Vchat_TextRoomLiveViewRes:
                RequestPacketCallBack viewpointListCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_VIEWPOINT_LIST, false);
                TextRoomLiveViewRes textRoomLiveViewRes = new TextRoomLiveViewRes(head, byteBuf);
                result = textRoomLiveViewRes;

                TextRoomViewpoint viewpoint = (TextRoomViewpoint)textRoomLiveViewRes.getData();
                if (viewpointListCallBack != null) {
                    if ((viewpointListCallBack.isReceiveRequestMessage()) &&(mTextRoomViewpointList != null)
                            &&(viewpoint != null))
                    {
                        // Viewpoints are appended, so unlike point messages they keep arrival
                        // order.
                        mTextRoomViewpointList.add(viewpoint);
                    }
                }
                break;
            case SubCmd.Sub_Vchat_TextRoomLiveViewEnd:
                RequestPacketCallBack viewpointListFinishCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_VIEWPOINT_LIST, true);
                if (viewpointListFinishCallBack != null) {
                    // The end packet removes the viewpoint-list callback and delivers whatever
                    // list the last begin created.
                    viewpointListFinishCallBack.onSuccess(mTextRoomViewpointList);
                }
                break;
            // viewpoint comment list: begin, item, end
            case SubCmd.Sub_Vchat_TextRoomViewInfoBegin:
                RequestPacketCallBack viewpointCommentCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_VIEWPOINT_COMMENT_LIST, false);
                // Same begin step for the comment list of one viewpoint.
                mViewpointCommentList = new ArrayList<>();
                if ((viewpointCommentCallBack != null) && (viewpointCommentCallBack.isBeginRequestMessage())) {
                    viewpointCommentCallBack.setReceiving();
                }
                break;
            case SubCmd.Sub_Vchat_TextRoomViewInfoRes:
                RequestPacketCallBack commentListCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_VIEWPOINT_COMMENT_LIST, false);
                TextRoomViewInfoRes textRoomViewInfoRes = new TextRoomViewInfoRes(head, byteBuf);
                result = textRoomViewInfoRes;

                ViewpointComment comment = (ViewpointComment) textRoomViewInfoRes.getData();
                if (commentListCallBack != null) {
                    if ((commentListCallBack.isReceiveRequestMessage()) && (mViewpointCommentList != null)
                            && (comment != null))
                    {
                        // Comments are appended in arrival order.
                        mViewpointCommentList.add(comment);
                    }
                }
                break;
            case SubCmd.Sub_Vchat_TextRoomViewInfoEnd:
                RequestPacketCallBack commentListFinishCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_VIEWPOINT_COMMENT_LIST, true);
                if (commentListFinishCallBack != null) {
                    commentListFinishCallBack.onSuccess(mViewpointCommentList);
                }
                break;
            // single viewpoint response
            case SubCmd.Sub_Vchat_TextRoomLiveViewDetailRes:
                RequestPacketCallBack viewpointCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_VIEWPOINT, true);
                // The single-viewpoint response reuses the viewpoint parser class but completes
                // its own callback, which is removed.
                TextRoomLiveViewRes viewRes = new TextRoomLiveViewRes(head, byteBuf);
                result = viewRes;
                if (viewpointCallBack != null) {
                    viewpointCallBack.onSuccess(viewRes.getData());
                }
                break;
            // viewpoint pushed
            case SubCmd.Sub_Vchat_TextRoomViewMessageRes:
                // Pushed viewpoints are parsed by the same class as list items but go only to the
                // room listener.
                TextRoomLiveViewRes pushedViewRes = new TextRoomLiveViewRes(head, byteBuf);
                result = pushedViewRes;
                if (mTextRoomListener != null)
                {
                    final TextRoomViewpoint pushedViewpoint = (TextRoomViewpoint)result.getData();
                    ThreadManager.post(2, new Runnable() {
                        @Override
                        public void run() {
                            mTextRoomListener.onViewpoint(pushedViewpoint);
                        }
                    });
                }

                break;
            // comment on viewpoint result
            case SubCmd.Sub_Vchat_TextRoomViewCommentRes:
                // The comment callback is removed and receives whatever data the action response
                // parses to.
                RequestPacketCallBack commentCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_COMMENT_VIEWPOINT, true);
                TextRoomLiveActionRes commentRes = new TextRoomLiveActionRes(head, byteBuf);
                result = commentRes;
                if (commentCallBack != null) {
                    commentCallBack.onSuccess(commentRes.getData());
                }
                break;
            // viewpoint like result
            case SubCmd.Sub_Vchat_TextLiveViewZanForRes:
                TextRoomZanForRes viewpointZanRes = new TextRoomZanForRes(head, byteBuf);
                result = viewpointZanRes;
                // Viewpoint likes reuse the message-like parser and its getMessageId, but look the
                // id up under the viewpoint prefix.
                TextRoomLike viewpointLike = (TextRoomLike) result.getData();
                if (viewpointLike != null) {
                    RequestPacketCallBack likeCallBack = getIdRequestPacketCallBack(CALLBACK_ID_PREFIX_LIKE_VIEWPOINT + viewpointLike.getMessageId());
                    if (likeCallBack != null) {
                        likeCallBack.onSuccess(viewpointLike);
                    }
                }

                break;
            // history message list: begin, item, end
            case SubCmd.Sub_Vchat_TextLiveHistoryDaylyBegin:
                RequestPacketCallBack historyBeginCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_HISTORY_MESSAGE, false);
                mTextRoomHistoryMessageList = new ArrayList<>();
                if ((historyBeginCallBack != null) && (historyBeginCallBack.isBeginRequestMessage())) {
                    historyBeginCallBack.setReceiving();
                }
                break;
            case SubCmd.Sub_Vchat_TextLiveHistoryDaylyRes:
                RequestPacketCallBack historyCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_HISTORY_MESSAGE, false);
                TextRoomLiveListRes listRes = new TextRoomLiveListRes(head, byteBuf);
                result = listRes;
                // Unlike the other item packets, each history packet carries a whole list of
                // messages.
                List<TextRoomMessage> historyMessages = (List<TextRoomMessage>) result.getData();
                if (historyCallBack != null) {
                    if ((historyCallBack.isReceiveRequestMessage()) && (mTextRoomHistoryMessageList != null)
                            && (historyMessages != null))
                    {
                        // Each packet holds a list like 10167's. Packets go in reverse arrival
                        // order, like point messages: the last packet received ends up first.
                        mTextRoomHistoryMessageList.addAll(0, historyMessages);
                    }
                }
                break;
            case SubCmd.Sub_Vchat_TextLiveHistoryDaylyEnd:
                RequestPacketCallBack historyFinishCallBack = getRequestPacketCallBack(CALLBACK_ID_REQUEST_HISTORY_MESSAGE, true);
                // History is delivered only if the callback is still receiving. A callback that
                // never saw a begin packet gets nothing, although it is removed either way.
                if ((historyFinishCallBack != null) && (historyFinishCallBack.isReceiveRequestMessage())){
                    historyFinishCallBack.onSuccess(mTextRoomHistoryMessageList);
                }
                break;
            case SubCmd.Sub_Vchat_TextRoomViewRes_Mobile:
                TextRoomViewpointListRes mobileViewpointListRes = new TextRoomViewpointListRes(head, byteBuf);
                result = mobileViewpointListRes;

                // Mobile responses are matched by the packet id from the header instead of a fixed
                // id. This callback is removed after one response.
                RequestPacketCallBack mobileViewpointCallBack = getRequestPacketCallBack(result.getPacketId(), true);
                if (mobileViewpointCallBack != null) {
                    mobileViewpointCallBack.onSuccess(result.getData());
                }

                break;
            case SubCmd.Sub_Vchat_TextRoomLiveListRes_Mobile:
            // Live-list and point responses share one parser and one lookup path.
            case SubCmd.Sub_Vchat_TextRoomLivePointRes_Mobile:
                TextRoomLiveListRes mobileMessageListRes = new TextRoomLiveListRes(head, byteBuf);
                result = mobileMessageListRes;

                // This lookup does not remove the callback. It stays registered and is called
                // again for each later packet with the same packet id.
                RequestPacketCallBack mobileMessageCallBack = getRequestPacketCallBack(result.getPacketId(), false);
                if (mobileMessageCallBack != null) {
                    mobileMessageCallBack.onSuccess(result.getData());
                }
                break;
            case SubCmd.Sub_Vchat_TextLiveHistoryListRes_Mobile:
                TextLiveHistoryListRes historyDateListRes = new TextLiveHistoryListRes(head, byteBuf);
                result = historyDateListRes;

                // The history date list completes and removes the callback registered under the
                // packet id.
                RequestPacketCallBack historyDateCallBack = getRequestPacketCallBack(result.getPacketId(), true);
                if (historyDateCallBack != null) {
                    historyDateCallBack.onSuccess(result.getData());
                }
                break;
        }
        return result;
    }
}
