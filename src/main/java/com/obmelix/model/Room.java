/*
 * Video room record whose fields are public and also reachable through accessors. Equality and
 * hash use only id, so lists and sets treat two Room objects with the same id as one room whatever
 * their other fields hold.
 */
package com.obmelix.model;

/**
 * 视频房间。相同 id 即同一房间。
 */
public class Room {
    public String id;
    public String name;
    public String icon;
    public int userCount;
    public String addr;
    public String desc;
    /**
     * Unlike the other fields, lock is private and read only through isLock.
     */
    private boolean lock;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Room)) {
            return false;
        }
        String otherId = ((Room) o).id;
        // Two rooms whose ids are both null count as equal.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Returning 0 for a null id keeps hashCode consistent with equals, which also matches null
        // ids.
        return id == null ? 0 : id.hashCode();
    }
}
