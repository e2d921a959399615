/*
 * Keeps one socket session to a text live room. It connects, joins the room, sends requests for
 * messages, history, viewpoints, comments, likes, follows and chat, and reconnects by itself after
 * the socket goes inactive. Socket work runs as tasks queued on mExecutor, a LooperExecutor
 * started in the constructor. The request methods build their packet and register its reply
 * callback on the caller's thread, then queue the send. Replies reach callers through
 * mPacketDecoder, keyed by a callback id or by a message or viewpoint id with a 30 s timeout, so a
 * connect must have run before any request. isClose, set only by requestExitRoom, is checked by
 * each reconnect trigger, and registered connect listeners hear onDisconnected and onReConnected.
 */
package com.obmelix.packet.connection;

import com.obmelix.Constant;
import com.obmelix.helper.CallBackHelper;
import com.obmelix.helper.NetworkHelper;
import com.obmelix.listener.SocketListener;
import com.obmelix.listener.TextRoomListener;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.packet.decoder.TextRoomPacketDecoder;
import com.obmelix.packet.encoder.PacketEncoder;
import com.obmelix.packet.send.HeartBeatPacket;
import com.obmelix.packet.send.JoinRoomReq;
import com.obmelix.packet.send.SendPacket;
import com.obmelix.packet.send.TextLiveHistoryDaylyReq;
import com.obmelix.packet.send.TextLiveHistoryListReq;
import com.obmelix.packet.send.TextLiveUserExitReq;
import com.obmelix.packet.send.TextLiveViewZanForReq;
import com.obmelix.packet.send.TextRoomInterestForReq;
import com.obmelix.packet.send.TextRoomLiveChatReq;
import com.obmelix.packet.send.TextRoomLiveListReq;
import com.obmelix.packet.send.TextRoomLiveViewDetailReq;
import com.obmelix.packet.send.TextRoomLiveViewListReq;
import com.obmelix.packet.send.TextRoomTeacherReq;
import com.obmelix.packet.send.TextRoomViewCommentReq;
import com.obmelix.packet.send.TextRoomViewListReq_Mobile;
import com.obmelix.packet.send.TextRoomZanForReq;
import com.obmelix.util.LooperExecutor;

import java.util.ArrayList;
import java.util.List;

public class TextRoomConnection extends Connection implements NetworkHelper.NetworkStateListener, SocketListener {
    
    private final static String TAG = TextRoomConnection.class.getSimpleName();
    /**
     * Timeout given to every callback filter registered here: 30 * 1000 = 30000 ms.
     */
    private final static long TIME_OUT = 30 * 1000;// ms
    /**
     * Null until the first successful connect and replaced on each new connect, so request methods
     * called before connecting throw a NullPointerException.
     */
    private TextRoomPacketDecoder mPacketDecoder;
    private TextRoomListener mTextRoomListener;
    /**
     * Null until setLoginSuccess, and onSocketIdle sends nothing while it is null; nothing in this
     * class clears it again.
     */
    private HeartBeatPacket mHeartBeatPacket;
    /**
     * Cleared when a join starts and when the socket goes inactive; set only by setLoginSuccess.
     */
    private boolean isLogined;
    /**
     * Guarded by synchronizing on the list itself in add, remove and notify.
     */
    private List<TextRoomListener.TextRoomConnectListener> mConnectListenerList = new ArrayList<TextRoomListener.TextRoomConnectListener>();
    /**
     * Room and user ids from the constructor, stamped into every request, the heartbeat and the
     * exit packet; joinRoom instead sends the ids passed to it.
     */
    private int mRoomId;
    private int mUserId;
    /**
     * Once true it stays true; onSocketInactive, onNetworkChange and the failed-retry path all
     * check it before scheduling another reconnect.
     */
    private boolean isClose;
    private LooperExecutor mExecutor;
    
    public TextRoomConnection(int roomId, int userId, ConnectionConfiguration config,
                              TextRoomListener listener) {
        super(config);
        mRoomId = roomId;
        mUserId = userId;
        mExecutor = new LooperExecutor();
        // Started before any method can queue a task on it.
        mExecutor.requestStart();
        mTextRoomListener = listener;
    }
    
    /**
     * Runs the connect on the executor. The private connectServer either returns true or throws,
     * so the callback gets exactly one success or one error carrying
     * ERROR_EXCEPTION_SOCKET_SEND_UNSUCCESS.
     */
    public void connectServer(final ValueCallBack callBack) {
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    boolean ret = connectServer();
                    if (ret) {
                        CallBackHelper.postCallBackSuccess(callBack, null);
                    }
                } catch (Exception e) {
                    CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SOCKET_SEND_UNSUCCESS, e.toString());
                }
            }
        });
    }
    
    private boolean connectServer() throws Exception {
        // An already open socket is reused without building a new decoder, so callback filters
        // already registered stay where they are.
        if (isConnect()) {
            return true;
        }
        // A fresh decoder per connect is given the room listener and this connection; later
        // requests register their filters on this new object.
        mPacketDecoder = new TextRoomPacketDecoder(mTextRoomListener, this);
        connect(mPacketDecoder, new PacketEncoder());
        return true;
    }
    
    /**
     * Needs connectServer to have run first: with no decoder yet, the NullPointerException is
     * caught below and reported as ERROR_EXCEPTION_SERVER_UNABLE.
     */
    public void joinRoom(final int roomId, final int userId, final String userPassword,
                         final int loginType, final String roomPassword, final ValueCallBack callBack) {
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    // Reset before the hello packet so a reply to an earlier login cannot leave
                    // the flag set for this one.
                    isLogined = false;
                    sendHelloPacket();
                    JoinRoomReq packet = new JoinRoomReq();
                    packet.setUserId(userId);
                    packet.setUserPassword(userPassword);
                    packet.setRoomId(roomId);
                    packet.setRoomPassword(roomPassword);
                    packet.setLoginType((byte) loginType);
                    packet.generateCrc32();
                    // Registered before the send is queued, so the join reply cannot arrive before
                    // its callback is known; sendPacket queues the actual send as a second task
                    // behind this one.
                    mPacketDecoder.addRequestPacketCallBackFilter(TextRoomPacketDecoder.CALLBACK_ID_JOINROOM, callBack, TIME_OUT);
                    sendPacket(packet, callBack);
                } catch (Exception e) {
                    CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SERVER_UNABLE, e.toString());
                }
            }
        });
    }
    
    private void registerConnectivityReceiver() {
        NetworkHelper.getInstance().addListener(this);
    }
    
    private void unregisterConnectivityReceiver() {
        NetworkHelper.getInstance().removeListener(this);
    }
    
    /**
     * Builds the heartbeat from the constructor ids, which lets onSocketIdle start sending it.
     */
    public void setLoginSuccess() {
        isLogined = true;
        mHeartBeatPacket = new HeartBeatPacket(mRoomId, mUserId);
    }
    
    /**
     * Same packet as requestKeypointList except for setMessageType versus setKeypointType. It runs
     * on the caller's thread, so a missing decoder throws here instead of reaching the callback.
     */
    public void requestMessageList(int lecturerId, long lastMessageId, int count, final ValueCallBack callBack) {
        TextRoomLiveListReq packet = new TextRoomLiveListReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setLecturerId(lecturerId);
        packet.setMessageId(lastMessageId);
        packet.setMessageType();
        packet.setCount(count);
        // Keyed by the packet's full id, so the reply is matched by packet type and not by a fixed
        // callback constant.
        mPacketDecoder.addRequestPacketCallBackFilter(packet.getFullPacketId(), callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    public void requestKeypointList(int lecturerId, long lastMessageId, int count, final ValueCallBack callBack) {
        TextRoomLiveListReq packet = new TextRoomLiveListReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setLecturerId(lecturerId);
        packet.setMessageId(lastMessageId);
        packet.setKeypointType();
        packet.setCount(count);
        mPacketDecoder.addRequestPacketCallBackFilter(packet.getFullPacketId(), callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    /**
     * Filtered by packet id like the live list; the reply goes to callBack through the decoder.
     */
    public void requestHistoryDateList(int lecturerId, int date, int count, final ValueCallBack callBack) {
        TextLiveHistoryListReq packet = new TextLiveHistoryListReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setLecturerId(lecturerId);
        packet.setCount(count);
        mPacketDecoder.addRequestPacketCallBackFilter(packet.getFullPacketId(), callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    public void requestHistoryList(int lecturerId, int date, long lastMessageId, int count, final ValueCallBack callBack) {
        TextLiveHistoryDaylyReq packet = new TextLiveHistoryDaylyReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setLecturerId(lecturerId);
        packet.setDate(date);
        packet.setMessageId(lastMessageId);
        packet.setMessageType();
        packet.setCount(count);
        // History replies use the fixed CALLBACK_ID_REQUEST_HISTORY_MESSAGE key, unlike the live
        // list above.
        mPacketDecoder.addRequestPacketCallBackFilter(TextRoomPacketDecoder.CALLBACK_ID_REQUEST_HISTORY_MESSAGE, callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    /**
     * Older viewpoint list request, answered under the fixed CALLBACK_ID_REQUEST_VIEWPOINT_LIST
     * key.
     */
    public void requestViewpointList(int lecturerId, int typeId, long viewpointId, int startIndex, int count, final ValueCallBack callBack) {
        TextRoomLiveViewListReq packet = new TextRoomLiveViewListReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setLecturerId(lecturerId);
        packet.setViewpointId(viewpointId);
        packet.setStartIndex(startIndex);
        packet.setViewpointTypeId(typeId);
        packet.setCount(count);
        mPacketDecoder.addRequestPacketCallBackFilter(TextRoomPacketDecoder.CALLBACK_ID_REQUEST_VIEWPOINT_LIST, callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    /**
     * Same fields as requestViewpointList but sent as the mobile packet and keyed by that packet's
     * full id.
     */
    public void requestViewpointList_New(int lecturerId, int typeId, long viewpointId, int startIndex, int count, final ValueCallBack callBack) {
        TextRoomViewListReq_Mobile packet = new TextRoomViewListReq_Mobile();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setLecturerId(lecturerId);
        packet.setViewpointId(viewpointId);
        packet.setStartIndex(startIndex);
        packet.setViewpointTypeId(typeId);
        packet.setCount(count);
        mPacketDecoder.addRequestPacketCallBackFilter(packet.getFullPacketId(), callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    public void requestLikeMessage(long messageId, final ValueCallBack callBack) {
        TextRoomZanForReq packet = new TextRoomZanForReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setMessageId(messageId);
        // Keyed by messageId, so likes on different messages each get their own callback.
        mPacketDecoder.addMessageLikeCallBackFilter(messageId, callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    public void requestLikeViewpoint(long viewpointId, final ValueCallBack callBack) {
        TextLiveViewZanForReq packet = new TextLiveViewZanForReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        // The viewpoint id travels in the packet's message-id field, while the filter is keyed by
        // the same id as a viewpoint like.
        packet.setMessageId(viewpointId);
        mPacketDecoder.addViewpointLikeCallBackFilter(viewpointId, callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    public void requestCommentViewpoint(long viewpointId, int toUserId, long toCommentId, String comment, final ValueCallBack callBack) {
        TextRoomViewCommentReq packet = new TextRoomViewCommentReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setToUserId(toUserId);
        packet.setViewpointId(viewpointId);
        packet.setToCommentId(toCommentId);
        packet.setComment(comment);
        // Reply is matched under the fixed CALLBACK_ID_REQUEST_COMMENT_VIEWPOINT key.
        mPacketDecoder.addRequestPacketCallBackFilter(TextRoomPacketDecoder.CALLBACK_ID_REQUEST_COMMENT_VIEWPOINT, callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    public void requestLecturerDetail(final ValueCallBack callBack) {
        TextRoomTeacherReq packet = new TextRoomTeacherReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        mPacketDecoder.addRequestPacketCallBackFilter(TextRoomPacketDecoder.CALLBACK_ID_REQUEST_LECTURER_DETAIL, callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    public void requestFollowLecturer(int lecturerId, boolean follow, final ValueCallBack callBack) {
        TextRoomInterestForReq packet = new TextRoomInterestForReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setLecturerId(lecturerId);
        // The flag picks the packet mode: true calls setFollow, false calls setUnFollow; both
        // share one callback key.
        if (follow)
            packet.setFollow();
        else
            packet.setUnFollow();
        mPacketDecoder.addRequestPacketCallBackFilter(TextRoomPacketDecoder.CALLBACK_ID_REQUEST_FOLLOW_LECTURER, callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    /**
     * Shares TextRoomLiveViewDetailReq with requestViewpointCommentList; setViewpointType and its
     * own callback id keep the two replies apart.
     */
    public void requestViewpoint(long viewpointId, final ValueCallBack callBack) {
        TextRoomLiveViewDetailReq packet = new TextRoomLiveViewDetailReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setViewpointId(viewpointId);
        packet.setViewpointType();
        mPacketDecoder.addRequestPacketCallBackFilter(TextRoomPacketDecoder.CALLBACK_ID_REQUEST_VIEWPOINT, callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    public void requestViewpointCommentList(long viewpointId, long commentId, long startIndex, int count, final ValueCallBack callBack) {
        TextRoomLiveViewDetailReq packet = new TextRoomLiveViewDetailReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setViewpointId(viewpointId);
        packet.setCommentId(commentId);
        packet.setStartCommentPos(startIndex);
        packet.setCount(count);
        // Comment mode with a start position and count pages the comments; replies come under
        // CALLBACK_ID_REQUEST_VIEWPOINT_COMMENT_LIST.
        packet.setCommentType();
        mPacketDecoder.addRequestPacketCallBackFilter(TextRoomPacketDecoder.CALLBACK_ID_REQUEST_VIEWPOINT_COMMENT_LIST, callBack, TIME_OUT);
        sendPacket(packet, callBack);
    }
    
    /**
     * No reply filter: success is posted as soon as the local send returns true, which does not
     * show that the server handled the message.
     */
    public void sendChatMessage(int toUserId, String message, final ValueCallBack callBack) {
        TextRoomLiveChatReq packet = new TextRoomLiveChatReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        packet.setToUserId(toUserId);
        packet.setMessage(message);
        sendPacketNoCallBack(packet, callBack);
    }
    
    public void requestExitRoom() {
        // Set before unregistering, so a network change or socket drop arriving meanwhile returns
        // early instead of reconnecting.
        isClose = true;
        unregisterConnectivityReceiver();
        TextLiveUserExitReq packet = new TextLiveUserExitReq();
        packet.setRoomId(mRoomId);
        packet.setUserId(mUserId);
        sendPacketNoCallBack(packet, null);
        // Queued after the exit packet, so it is sent before the socket closes; the executor's
        // thread then ends, dropping any reconnect still waiting.
        mExecutor.execute(new Runnable() {
            public void run() {
                close();
            }
        });
        mExecutor.quitSafely();
    }
    
    /**
     * Overload used by the filtered requests. The boolean from the one-argument send is ignored
     * and only exceptions reach callBack; any other outcome comes through the decoder filter
     * registered beforehand.
     */
    protected void sendPacket(final SendPacket packet, final ValueCallBack callBack) {
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    TextRoomConnection.this.sendPacket(packet);
                } catch (Exception e) {
                    CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SERVER_UNABLE, e.toString());
                }
            }
        });
    }
    
    /**
     * For sends with no server reply filter: the send's boolean chooses between posting success
     * and posting a send-failed error.
     */
    private void sendPacketNoCallBack(final SendPacket packet, final ValueCallBack callBack) {
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    boolean ret = TextRoomConnection.this.sendPacket(packet);
                    if (ret) {
                        CallBackHelper.postCallBackSuccess(callBack, null);
                    } else {
                        CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SOCKET_SEND_UNSUCCESS, "send failed");
                    }
                } catch (Exception e) {
                    CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SERVER_UNABLE, e.toString());
                }
            }
        });
    }
    
    /**
     * Without a data connection it waits for onNetworkChange instead of retrying; with one it
     * retries after the delay.
     */
    private void reConnectServerLater() {
        if (!NetworkHelper.getInstance().hasDataConnection()) {
            registerConnectivityReceiver();
        } else {
            reConnectServerDelay();
        }
    }
    
    /**
     * Retries after 3 * 1000 = 3000 ms. Listeners hear onReConnected only when connectServer()
     * returns true. A thrown exception is printed and the retry is scheduled again.
     */
    private void reConnectServerDelay() {
        mExecutor.executeDelayed(new Runnable() {
            public void run() {
                try {
                    boolean ret = connectServer();
                    if (ret) {
                        notifyConnectListener(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Checked again because requestExitRoom may have run while this retry was
                    // waiting.
                    if (!isClose)
                        reConnectServerLater();
                }
            }
        }, 3 * 1000);
    }
    
    @Override
    public void onSocketIdle() {
        // Heartbeats start only after setLoginSuccess has built the packet.
        if (mHeartBeatPacket != null)
            sendHeartBeatPacket(mHeartBeatPacket);
    }
    
    @Override
    public void onSocketInactive() {
        // The retry is queued before listeners hear onDisconnected; after an exit neither happens.
        isLogined = false;
        if (!isClose) {
            reConnectServerLater();
            notifyConnectListener(false);
        }
    }
    
    @Override
    public void onNetworkChange(boolean hasDataConnection) {
        // The listener stays registered until requestExitRoom, so every later return of data
        // schedules a retry. If the socket is already open, that retry returns true at once and
        // listeners hear onReConnected again.
        if (isClose)
            return;
        if (hasDataConnection) {
            reConnectServerDelay();
        }
    }
    
    private void notifyConnectListener(boolean connected) {
        // Listeners are called while the lock is held, so a listener that adds or removes itself
        // from inside onReConnected or onDisconnected changes the list during iteration.
        synchronized (mConnectListenerList) {
            for (TextRoomListener.TextRoomConnectListener l : mConnectListenerList) {
                if (connected) {
                    l.onReConnected();
                }
                else {
                    l.onDisconnected();
                }
            }
        }
    }
    
    public void addConnectListener(TextRoomListener.TextRoomConnectListener connectListener) {
        synchronized (mConnectListenerList) {
            // A listener already present by equals is not added twice, so each one is notified
            // once per event.
            if (!mConnectListenerList.contains(connectListener)) {
                mConnectListenerList.add(connectListener);
            }
        }
    }
    
    public void removeConnectListener(TextRoomListener.TextRoomConnectListener connectListener) {
        synchronized (mConnectListenerList) {
            // Removing a listener that was never added leaves the list unchanged.
            mConnectListenerList.remove(connectListener);
        }
    }
    
}
