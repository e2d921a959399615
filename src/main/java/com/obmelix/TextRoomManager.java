/*
 * Keeps one TextRoomConnection per room id in a single shared instance and hands each room
 * operation to that room's connection. initTextRoomConnection must be called for a room before its
 * other calls have any effect. If a room has no entry, request methods post
 * ERROR_EXCEPTION_SOCKET_CLOSED with a null message to the callback, while the listener, login and
 * exit methods do nothing. exitRoom removes the entry, so calls for that room fail until it is set
 * up again. The map is a plain HashMap, and this class does no locking around it.
 */
package com.obmelix;

import com.obmelix.helper.CallBackHelper;
import com.obmelix.listener.TextRoomListener;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.packet.connection.ConnectionConfiguration;
import com.obmelix.packet.connection.TextRoomConnection;

import java.util.HashMap;
import java.util.Map;

public class TextRoomManager {

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static TextRoomManager instance;
    public static synchronized TextRoomManager getInstance() {
        if (instance == null) {
            instance = new TextRoomManager();
        }
        return instance;
    }

    /**
     * Keyed by room id, so each room holds at most one connection at a time.
     */
    private Map<Integer, TextRoomConnection> mConnectionMap = new HashMap<Integer, TextRoomConnection>();

    /**
     * Only builds the connection and stores it; connecting is a separate call to connectServer.
     * Calling it again for the same room id replaces the entry, and the old connection can no
     * longer be reached through this manager.
     */
    public void initTextRoomConnection(int roomId, int userId, ConnectionConfiguration config, TextRoomListener listener) {
        TextRoomConnection conn = new TextRoomConnection(roomId, userId, config, listener);
        mConnectionMap.put(roomId,conn);
    }

    /**
     * Does nothing if no connection is registered for the room.
     */
    public void addTextRoomConnectListener(int roomId, TextRoomListener.TextRoomConnectListener listener) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.addConnectListener(listener);
        }
    }

    public void removeTextRoomConnectListener(int roomId, TextRoomListener.TextRoomConnectListener listener) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.removeConnectListener(listener);
        }
    }

    /**
     * The callback gets the socket-closed error if the room was never set up or has already been
     * exited.
     */
    public void connectServer(int roomId, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.connectServer(callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    /**
     * roomId is used for the map lookup and is also passed on to the connection along with the
     * credentials.
     */
    public void joinRoom(int roomId, int userId, String userPassword, int loginType, String roomPassword, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.joinRoom(roomId, userId, userPassword, loginType, roomPassword, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    /**
     * Does nothing if no connection is registered for the room.
     */
    public void setLoginSuccess(int roomId) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if(null != conn){
            conn.setLoginSuccess();
        }
    }

    /**
     * The entry is removed right after the exit request is issued, with no callback to wait for.
     * Later calls for this roomId then take the no-connection path.
     */
    public void exitRoom(int roomId) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn!=null) {
            conn.requestExitRoom();
            mConnectionMap.remove(roomId);
        }
    }

    /**
     * Every request method from here on does the same lookup and forwards its arguments unchanged.
     */
    public void requestLecturerDetail(int roomId, ValueCallBack callBack) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestLecturerDetail(callBack);
        } else {
            CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    public void requestFollowLecturer(int roomId, int lecturerId, boolean followOrNot, ValueCallBack callBack) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestFollowLecturer(lecturerId, followOrNot, callBack);
        } else {
            CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    /**
     * lastMessageId and count are passed through as given, so paging is handled by the connection.
     */
    public void requestMessageList(int roomId, int lecturerId, long lastMessageId, int count, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestMessageList(lecturerId, lastMessageId, count, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    public void requestKeypointList(int roomId, int lecturerId, long lastMessageId, int count, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestKeypointList(lecturerId, lastMessageId, count, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    /**
     * yearMonth and count go to the connection unchanged, and no date check is done here.
     */
    public void requestHistoryDateList(int roomId, int lecturerId, int yearMonth, int count, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestHistoryDateList(lecturerId, yearMonth, count, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    /**
     * date, lastMessageId and count are forwarded to the connection's history request without
     * being checked.
     */
    public void requestHistoryList(int roomId, int lecturerId, int date, long lastMessageId, int count, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestHistoryList(lecturerId, date, lastMessageId, count, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    /**
     * This method and requestViewpointList_New take the same arguments but call different methods
     * on the connection.
     */
    public void requestViewpointList(int roomId, int lecturerId, int typeId, long viewpointId, int startIndex, int count, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestViewpointList(lecturerId, typeId, viewpointId, startIndex, count, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    public void requestViewpointList_New(int roomId, int lecturerId, int typeId, long viewpointId, int startIndex, int count, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestViewpointList_New(lecturerId, typeId, viewpointId, startIndex, count, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    /**
     * Fetches one viewpoint by id through the room's connection.
     */
    public void requestViewpoint(int roomId, long viewpointId, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestViewpoint(viewpointId, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    /**
     * commentId and startIndex are longs here, while startIndex is an int in the viewpoint list
     * calls.
     */
    public void requestViewpointCommentList(int roomId, long viewpointId, long commentId, long startIndex, int count, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestViewpointCommentList(viewpointId, commentId, startIndex, count, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    /**
     * Without a connection, the error goes to the callback and nothing is sent.
     */
    public void requestLikeMessage(int roomId, long messageId, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestLikeMessage(messageId, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    public void requestLikeViewpoint(int roomId, long viewpointId, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestLikeViewpoint(viewpointId, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    /**
     * targetId, commentId and the comment text are passed on unchanged.
     */
    public void requestCommentViewpoint(int roomId, long viewpointId, int targetId, long commentId, String comment, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.requestCommentViewpoint(viewpointId, targetId, commentId, comment, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

    /**
     * A missing connection means the message is not sent and the callback gets the socket-closed
     * error.
     */
    public void sendChatMessage(int roomId, int targetId, String message, ValueCallBack callback) {
        TextRoomConnection conn = mConnectionMap.get(roomId);
        if (conn != null) {
            conn.sendChatMessage(targetId, message, callback);
        } else {
            CallBackHelper.postCallBackError(callback, Constant.ERROR_EXCEPTION_SOCKET_CLOSED, null);
        }
    }

}
