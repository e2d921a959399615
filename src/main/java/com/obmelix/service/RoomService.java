/*
 * Loads room listings from the server and parses the JSON into Room, RoomGroup, TextRoom and
 * TextRoomGroup objects. There are two paths. The list methods cancel any request under their tag,
 * fetch through requestData, report each part to a RoomDataCallBack and then call
 * onRequestSuccess. The single-group and history methods go through requestJsonObject with no tag
 * and post one parsed object through CallBackHelper. Top-level list parsing is lenient and returns
 * an empty or partial list on errors, but the group parsers throw, so one bad required field drops
 * a whole group.
 */
package com.obmelix.service;

import com.obmelix.Constant;
import com.obmelix.helper.CallBackHelper;
import com.obmelix.helper.UrlPathHelper;
import com.obmelix.helper.VolleyHelper;
import com.obmelix.listener.RoomDataCallBack;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.model.Room;
import com.obmelix.model.RoomGroup;
import com.obmelix.model.TextRoom;
import com.obmelix.model.TextRoomGroup;
import com.obmelix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 〖描述〗各种房间数据的读取
 *
 * 〖功能〗各种房间数据
 *
 * 〖用法〗使用RoomDataCallBack回调获取数据即可
 */
public class RoomService {

    private final static String TAG = RoomService.class.getSimpleName();

    /**
     * Calls cancelRequest with REQUEST_TAG_VIDEOROOM before issuing the new request under that
     * same tag.
     */
    public static void requestVideoRoomGroupList(RoomDataCallBack listener) {
        cancelRequestVideoRoomList();
        String url = UrlPathHelper.getAllVideoRoomUrl();
        requestData(RequestDataType.REQUEST_VIDEO_ROOM_DATA, Constant.REQUEST_TAG_VIDEOROOM, url, listener);
    }

    /**
     * These codes pick the parser and are also the first argument of
     * RoomDataCallBack.onRequestError, so listeners see these numbers. FAVORITE is never requested
     * on its own; it appears only in that error callback.
     */
    private final static class RequestDataType {
        private static final int REQUEST_HISTORY_VIDEO_ROOM_DATA = 1; // 请求历史视频房间数据
        private static final int REQUEST_FAVORITE_VIDEO_ROOM_DATA = 2; // 请求视频收藏房间数据
        private static final int REQUEST_VIDEO_ROOM_DATA = 3; // 请求视频房间数据
        private static final int REQUEST_TEXT_ROOM_DATA = 4; // 请求文本房间数据
        private static final int REQUEST_VIDEO_ROOM_GROUP = 5; // 请求视频房间分组
        private static final int REQUEST_TEXT_ROOM_GROUP = 6; // 请求文本房间分组
    }

    /**
     * Posts a single RoomGroup parsed by parseVideoRoomGroup, so the reply itself must be the
     * group, with groupId and groupName at its top level.
     */
    public static void requestVideoRoomGroup(String groupId, ValueCallBack callBack) {
        String url = UrlPathHelper.getVideoRoomGroupUrl(groupId);
        requestJsonObject(RequestDataType.REQUEST_VIDEO_ROOM_GROUP, url, callBack);
    }

    public static void requestTextRoomGroup(String groupId, ValueCallBack callBack) {
        String url = UrlPathHelper.getTextRoomGroupUrl(groupId);
        requestJsonObject(RequestDataType.REQUEST_TEXT_ROOM_GROUP, url, callBack);
    }

    /**
     * Uses the same URL as requestHistoryList but delivers only the FootPrint list, with no tag
     * and no cancelling of earlier requests.
     */
    public static void requestHistory(int userId, ValueCallBack callBack) {
        String url = UrlPathHelper.getHistoryUrl(userId);
        requestJsonObject(RequestDataType.REQUEST_HISTORY_VIDEO_ROOM_DATA, url, callBack);
    }

    /**
     * The tag is null, so these requests are untagged. The switch covers only the three codes the
     * public callers use; any other code posts success with a null result. Only
     * parseVideoRoomGroup and parseTextRoomGroup can throw here, which gives
     * ERROR_EXCEPTION_WRONG_DATA with e.toString(). The history parser swallows its own errors, so
     * a malformed history reply still arrives as success with an empty list.
     */
    private static void requestJsonObject(final int type, String url, final ValueCallBack callBack) {
        VolleyHelper.getInstance().requestJsonObject(url, null, null, new ValueCallBack() {
            @Override
            public void onSuccess(Object object) {
                Object resultObject = null;
                try {
                    JSONObject json = (JSONObject) object;
                    switch (type) {
                    case RequestDataType.REQUEST_VIDEO_ROOM_GROUP:
                        resultObject = parseVideoRoomGroup(json);
                        break;
                    case RequestDataType.REQUEST_TEXT_ROOM_GROUP:
                        resultObject = parseTextRoomGroup(json);
                        break;
                    case RequestDataType.REQUEST_HISTORY_VIDEO_ROOM_DATA:
                        resultObject = parseHistoryVideoRoomList(json);
                        break;
                    }
                    CallBackHelper.postCallBackSuccess(callBack, resultObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_WRONG_DATA, e.toString());
                }
            }

            @Override
            public void onError(int code, String message) {
                // Unlike AccountService, the transport's code and message are passed on unchanged.
                CallBackHelper.postCallBackError(callBack, code, message);
            }
        });
    }

    public static void requestTextRoomGroupList(RoomDataCallBack listener) {
        cancelRequestTextRoomList();
        String url = UrlPathHelper.getAllTextRoomUrl();
        requestData(RequestDataType.REQUEST_TEXT_ROOM_DATA, Constant.REQUEST_TAG_TEXTROOM, url, listener);
    }

    /**
     * Each call delivers both history and favorites, because one reply holds both arrays.
     */
    public static void requestHistoryList(int userId, RoomDataCallBack listener) {
        cancelRequestHistoryList();
        String url = UrlPathHelper.getHistoryUrl(userId);
        requestData(RequestDataType.REQUEST_HISTORY_VIDEO_ROOM_DATA, Constant.REQUEST_TAG_HISTORY, url, listener);
    }

    private static void cancelRequestVideoRoomList() {
        VolleyHelper.getInstance().cancelRequest(Constant.REQUEST_TAG_VIDEOROOM);
    }

    private static void cancelRequestTextRoomList() {
        VolleyHelper.getInstance().cancelRequest(Constant.REQUEST_TAG_TEXTROOM);
    }

    private static void cancelRequestHistoryList() {
        VolleyHelper.getInstance().cancelRequest(Constant.REQUEST_TAG_HISTORY);
    }

    /**
     * The per-type callbacks always run before onRequestSuccess. onRequestSuccess is called even
     * when parsing produced empty lists or null groups, because the parse helpers used here catch
     * their own exceptions. On error only onRequestError is called, never onRequestSuccess.
     */
    private static void requestData(final int type, Object tag, String url, final RoomDataCallBack listener) {
        VolleyHelper.getInstance().requestJsonObject(url, null, tag, new ValueCallBack() {
            @Override
            public void onSuccess(Object object) {

                // 解析返回结果
                switch (type) {
                case RequestDataType.REQUEST_HISTORY_VIDEO_ROOM_DATA:
                    JSONObject arrJson = (JSONObject) object;
                    List<Room> historyRoomList = parseHistoryVideoRoomList(arrJson);
                    // Both lists come from the same arr object: FootPrint for history and Collent
                    // for favorites.
                    List<Room> favoriteRoomList = parseFavoriteVideoRoomList(arrJson);
                    if (listener != null) {
                        listener.onHistoryVideoRoomRequest(historyRoomList);
                        listener.onFavoriteVideoRoomRequest(favoriteRoomList);
                    }
                    break;
                case RequestDataType.REQUEST_VIDEO_ROOM_DATA:
                    JSONObject videoRoomJson = (JSONObject) object;
                    List<RoomGroup> roomGroupList = parseVideoRoomGroupList(videoRoomJson);
                    // service and other are separate top-level objects; either is null when
                    // missing or malformed, and the listener receives that null.
                    RoomGroup serviceGroup = parseServiceVideoRoomGroup(videoRoomJson);
                    RoomGroup otherGroup = parseOtherVideoRoomGroup(videoRoomJson);
                    if (listener != null) {
                        listener.onVideoRoomGroupRequest(roomGroupList, serviceGroup, otherGroup);
                    }
                    break;
                case RequestDataType.REQUEST_TEXT_ROOM_DATA:
                    JSONObject textRoomJson = (JSONObject) object;
                    List<TextRoomGroup> textRoomGroupList = parseTextRoomGroupList(textRoomJson);
                    if (listener != null) {
                        listener.onTextRoomRequest(textRoomGroupList);
                    }
                    break;
                }

                // 通知请求结束
                if (listener != null) {
                    listener.onRequestSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.e(TAG, "request error: code=" + code + " message=" + message);

                // 按请求类型通知失败
                if (listener != null) {
                    switch (type) {
                    // A history failure is reported twice, with code 1 and then code 2, because
                    // the history reply would also have carried the favorites.
                    case RequestDataType.REQUEST_HISTORY_VIDEO_ROOM_DATA:
                        listener.onRequestError(RequestDataType.REQUEST_HISTORY_VIDEO_ROOM_DATA, message);
                        listener.onRequestError(RequestDataType.REQUEST_FAVORITE_VIDEO_ROOM_DATA, message);
                        break;
                    case RequestDataType.REQUEST_VIDEO_ROOM_DATA:
                        listener.onRequestError(RequestDataType.REQUEST_VIDEO_ROOM_DATA, message);
                        break;
                    case RequestDataType.REQUEST_TEXT_ROOM_DATA:
                        listener.onRequestError(RequestDataType.REQUEST_TEXT_ROOM_DATA, message);
                        break;
                    }
                }
            }
        });
    }

    /**
     * optJSONArray returns null for a missing groups key, which gives an empty list. A group that
     * throws stops the loop, so only the groups before it are kept.
     */
    private static List<RoomGroup> parseVideoRoomGroupList(JSONObject json) {
        List<RoomGroup> roomGroupList = new ArrayList<>();
        try {
            JSONArray groupJsonArray = json.optJSONArray("groups");
            if (groupJsonArray == null) return roomGroupList;
            for (int i = 0; i < groupJsonArray.length(); i++) {
                RoomGroup roomGroup = parseVideoRoomGroup(groupJsonArray.getJSONObject(i));
                roomGroupList.add(roomGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roomGroupList;
    }

    private static RoomGroup parseServiceVideoRoomGroup(JSONObject json) {
        RoomGroup roomGroup = null;
        try {
            roomGroup = parseVideoRoomGroup(json.getJSONObject("service"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roomGroup;
    }

    private static RoomGroup parseOtherVideoRoomGroup(JSONObject json) {
        RoomGroup roomGroup = null;
        try {
            roomGroup = parseVideoRoomGroup(json.getJSONObject("other"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roomGroup;
    }

    /**
     * Reads arr.FootPrint; a missing path or a bad entry gives an empty or partial list instead of
     * an exception.
     */
    private static List<Room> parseHistoryVideoRoomList(JSONObject json) {
        List<Room> roomList = new ArrayList<>();
        try {
            JSONArray roomJsonArray = json.getJSONObject("arr").getJSONArray("FootPrint");
            for (int i = 0; i < roomJsonArray.length(); i++) {
                Room room = parseVideoRoom(roomJsonArray.getJSONObject(i));
                roomList.add(room);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roomList;
    }

    private static List<Room> parseFavoriteVideoRoomList(JSONObject json) {
        List<Room> roomList = new ArrayList<>();
        try {
            JSONArray roomJsonArray = json.getJSONObject("arr").getJSONArray("Collent");
            for (int i = 0; i < roomJsonArray.length(); i++) {
                Room room = parseVideoRoom(roomJsonArray.getJSONObject(i));
                roomList.add(room);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roomList;
    }

    /**
     * Recursive: each entry of groupList is parsed the same way and added as a sub-group, so the
     * nesting depth follows the JSON. groupId and groupName are required and throw if absent,
     * which also aborts the parent group. roomList and groupList are optional.
     */
    private static RoomGroup parseVideoRoomGroup(JSONObject json) throws Exception {
        RoomGroup roomGroup = new RoomGroup();
        String id = json.getString("groupId");
        String groupName = json.getString("groupName");
        roomGroup.setId(id);
        roomGroup.setName(groupName);
        JSONArray roomJsonArray = json.optJSONArray("roomList");
        if (roomJsonArray != null) {
            for (int i = 0; i < roomJsonArray.length(); i++) {
                Room room = parseVideoRoom(roomJsonArray.getJSONObject(i));
                roomGroup.addRoom(room);
            }
        }
        JSONArray roomGroupJsonArray = json.optJSONArray("groupList");
        if (roomGroupJsonArray != null) {
            for (int i = 0; i < roomGroupJsonArray.length(); i++) {
                RoomGroup subRoomGroup = parseVideoRoomGroup(roomGroupJsonArray.getJSONObject(i));
                roomGroup.addSubGroup(subRoomGroup);
            }
        }
        return roomGroup;
    }

    /**
     * The setters run in order and the first failure stops the rest, so a partly filled Room, with
     * defaults for the later fields, is still returned. ncount arrives as a string, so "42"
     * becomes 42, and a non-numeric value ends parsing at that point. Only a password value of
     * exactly "1" marks the room as locked.
     */
    private static Room parseVideoRoom(JSONObject json) {
        Room room = new Room();
        try {
            room.setId(json.getString("nvcbid"));
            room.setName(json.getString("cname"));
            room.setIcon(json.getString("croompic"));
            room.setUserCount(Integer.valueOf(json.getString("ncount")));
            room.setAddr(json.getString("cgateaddr"));
            room.setLock("1".equals(json.getString("password")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return room;
    }

    private static List<TextRoomGroup> parseTextRoomGroupList(JSONObject json) {
        List<TextRoomGroup> roomGroupList = new ArrayList<>();
        try {
            // Unlike the video list, groups is required here; if it is missing, the exception is
            // caught and an empty list is returned.
            JSONArray groupJsonArray = json.getJSONArray("groups");
            for (int i = 0; i < groupJsonArray.length(); i++) {
                roomGroupList.add(parseTextRoomGroup(groupJsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roomGroupList;
    }

    private static TextRoomGroup parseTextRoomGroup(JSONObject json) throws Exception {
        TextRoomGroup roomGroup = new TextRoomGroup();
        roomGroup.setId(json.getString("gid"));
        roomGroup.setName(json.getString("gname"));
        // rooms is required, and one room that fails to parse throws out of this method, dropping
        // the whole group.
        JSONArray roomJsonArray = json.getJSONArray("rooms");
        for (int i = 0; i < roomJsonArray.length(); i++) {
            TextRoom textRoom = parseTextRoom(roomJsonArray.getJSONObject(i));
            roomGroup.addRoom(textRoom);
        }
        return roomGroup;
    }

    /**
     * Numeric fields arrive as strings and are parsed, so rid "105" gives 105; a missing key or
     * non-numeric text throws out to the caller. ncount is read as a long here, while
     * parseVideoRoom reads the same key as an int.
     */
    private static TextRoom parseTextRoom(JSONObject json) throws Exception {
        TextRoom textRoom = new TextRoom();
        textRoom.setRoomId(Integer.parseInt(json.getString("rid")));
        textRoom.setRoomName(json.getString("roomName"));
        textRoom.setLecturerId(Integer.parseInt(json.getString("teacherId")));
        textRoom.setLecturerNick(json.getString("roomName"));
        textRoom.setIntroduce(json.getString("introduce"));
        textRoom.setHistoryMoods(Long.parseLong(json.getString("ncount")));
        return textRoom;
    }

}
