package com.obmelix.listener;

import com.obmelix.protocol.Message;

import java.util.List;

public interface LoginPacketListener {
    /**
     * 全部登录结束
     */
    void onLogonFinishedAll();

    /**
     * 登录成功
     * @param packet 登陆数据包
     */
    void onLogonSuccess(Message.UserLogonSuccess packet);

    /**
     * 获取房间列表
     * @param items 房间列表数据包
     */
    void onGetRoomGroupList(List<Message.RoomGroupItem> items);

    /**
     * 获得权限2列表
     * @param items 权限2列表
     */
    void onGetQuanxianAction2List(List<Message.QuanxianAction2Item> items);

    /**
     * 获得权限id列表
     * @param items 权限id列表
     */
    void onGetQuanxianId2List(List<Message.QuanxianId2Item> items);

    /**
     * 登录异常
     * @param packet 错误信息
     */
    void onLogonErr(Message.UserLogonErr packet);
}
