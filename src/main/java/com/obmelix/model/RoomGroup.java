/*
 * Holds a named group of rooms, nested subgroups and a separate list of room ids; the add methods
 * skip items already present by equals.
 */
package com.obmelix.model;

import java.util.ArrayList;
import java.util.List;

public class RoomGroup {
    private String id;
    private String name;
    private List<Room> roomList = new ArrayList<Room>();
    private List<RoomGroup> subGroupList = new ArrayList<RoomGroup>();
    private List<String> roomIdList = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Room> getRoomList() {
        return roomList;
    }

    public int getRoomCount() {
        return roomList.size();
    }

    public void addRoomId(String id) {
        if (!roomIdList.contains(id)) {
            roomIdList.add(id);
        }
    }

    public List<String> getRoomIdList() {
        return roomIdList;
    }

    /**
     * Returns null past the end, but a negative i still throws from ArrayList.get.
     */
    public Room getRoom(int i) {
        if (i < roomList.size()) {
            return roomList.get(i);
        }
        return null;
    }

    public void addRoom(Room room) {
        if (!roomList.contains(room)) {
            roomList.add(room);
        }
    }

    public List<RoomGroup> getSubGroup() {
        return subGroupList;
    }

    public void addSubGroup(RoomGroup group) {
        if (!subGroupList.contains(group)) {
            subGroupList.add(group);
        }
    }

    /**
     * Builds a new list with the direct rooms first, then each subgroup's rooms depth first; for
     * example, rooms A and B plus a subgroup with C give A, B, C. Duplicates across groups stay in
     * the list.
     */
    public List<Room> getAllRoomList() {
        List<Room> allRoomList = new ArrayList<Room>(roomList);
        for (RoomGroup group : subGroupList) {
            allRoomList.addAll(group.getAllRoomList());
        }
        return allRoomList;
    }

    /**
     * roomIdList is left unchanged by this removal.
     */
    public void removeRoom(Room room) {
        roomList.remove(room);
    }
}
