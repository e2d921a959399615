/*
 * Public static slots for the logon request, room group items and map, and the history and
 * favorite room arrays; nothing here sets or guards them.
 */
package com.obmelix;

import com.obmelix.model.Room;
import com.obmelix.protocol.HallConnection;
import com.obmelix.protocol.Message;

import java.util.HashMap;
import java.util.List;

public class Shared {
    public static Message.UserLogonReq2 logonInfo;
    public static List<Message.RoomGroupItem> groupItems;
    public static HashMap<Integer, HallConnection.RoomGroup> roomGroupMap;
    public static Room[] history;
    public static Room[] favorite;
}
