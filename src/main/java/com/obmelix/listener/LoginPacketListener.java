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
     * @param product 登陆数据包
     */
    void onLogonSuccess(Message.UserLogonSuccess product);

    /**
     * 获取房间列表
     * @param product 房间列表数据包
     */
    void onGetRoomGroupList(List<Message.RoomGroupItem> product);

    /**
     * 获得权限2列表
     * @param product 权限2列表
     */
    void onGetQuanxianAction2List(List<Message.QuanxianAction2Item> product);

    /**
     * 获得权限id列表
     * @param product 权限id列表
     */
    void onGetQuanxianId2List(List<Message.QuanxianId2Item> product);

    /**
     * 登录异常
     * @param product 错误信息
     */
    void onLogonErr(Message.UserLogonErr product);
}
