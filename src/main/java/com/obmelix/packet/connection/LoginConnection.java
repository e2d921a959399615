/*
 * Logs in over a Connection, running each login on a LooperExecutor started in the constructor so
 * connecting and sending stay off the caller's thread. A login connects if needed with a
 * LoginPacketDecoder and PacketEncoder, sends a hello packet, registers the callback under the
 * packet's full ID with a 30-second timeout, then sends the request. Errors reach the callback
 * through CallBackHelper rather than being thrown.
 */
package com.obmelix.packet.connection;

import com.obmelix.AppConfig;
import com.obmelix.Constant;
import com.obmelix.helper.CallBackHelper;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.packet.decoder.LoginPacketDecoder;
import com.obmelix.packet.encoder.PacketEncoder;
import com.obmelix.packet.send.SendPacket;
import com.obmelix.packet.send.UserLogonReq4;
import com.obmelix.packet.send.UserLogonReq5;
import com.obmelix.util.AppUtil;
import com.obmelix.util.LooperExecutor;

import java.util.List;

public class LoginConnection extends Connection {

    /**
     * 30 * 1000 = 30000 milliseconds, the timeout given to each registered login callback.
     */
    private static final long TIME_OUT = 30 * 1000;

    /**
     * volatile so a read on another thread sees the latest value.
     */
    private volatile boolean socketClosed = false;
    private boolean authenticated = false;
    private boolean anonymous = false;
    private LooperExecutor mExecutor;
    private LoginPacketDecoder mLoginPacketDecoder;

    public LoginConnection(List<HostAddress> hostAddresses) {
        super(new ConnectionConfiguration(hostAddresses));
        mExecutor = new LooperExecutor();
        mExecutor.requestStart();
    }

    public boolean isConnected() {
        return isConnect();
    }

    public boolean isSocketClosed() {
        return socketClosed;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * Returns at once; the packet is built and sent later on the executor thread, with a
     * device-derived serial.
     */
    public void loginByUserName(final String username, final String password, final ValueCallBack callBack) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UserLogonReq4 packet = new UserLogonReq4(AppConfig.VERSION_CODE);
                packet.setUsername(username);
                packet.setPassword(password);
                packet.setSerial(AppUtil.getUniquePsuedoID());
                login(packet, callBack);
            }
        });
    }

    public void loginByOther(final int userId, final String openId, final String token, final int platformType, final ValueCallBack callBack) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UserLogonReq5 packet = new UserLogonReq5(AppConfig.VERSION_CODE);
                packet.setUserId(userId);
                packet.setToken(token);
                packet.setOpenId(openId);
                // The platform type is narrowed to a byte, so values outside -128..127 wrap, e.g.
                // 300 becomes 44.
                packet.setPlatformType((byte) platformType);
                packet.setSerial(AppUtil.getUniquePsuedoID());
                login(packet, callBack);
            }
        });
    }

    private void login(SendPacket packet, ValueCallBack callBack) {
        try {
            if (!isConnected()) {
                // A new decoder is made for each new connection, so old callbacks are not carried
                // over; an open connection keeps the decoder in its pipeline.
                mLoginPacketDecoder = new LoginPacketDecoder();
                connect(mLoginPacketDecoder, new PacketEncoder());
            }
            // The hello packet is sent before every login, even on a connection that is already
            // open.
            sendHelloPacket();
            // The callback is registered before sending, so a reply that arrives quickly finds it.
            mLoginPacketDecoder.addRequestPacketCallBackFilter(packet.getFullPacketId(), callBack, TIME_OUT);
            boolean isSuccess = sendPacket(packet);
            if (!isSuccess) {
                CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SOCKET_SEND_UNSUCCESS, "send failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CallBackHelper.postCallBackError(callBack, Constant.ERROR_EXCEPTION_SERVER_UNABLE, e.getMessage());
        }
    }

    /**
     * The executor's thread ends once the logins queued before the close have run.
     */
    @Override
    public void close() {
        super.close();
        mExecutor.quitSafely();
    }

    public void cancelLogin() {
        // login runs on the executor, so the decoder may not exist yet
        if (mLoginPacketDecoder != null) {
            // Removes every pending callback on the decoder, not only the most recent login's.
            mLoginPacketDecoder.removeAllRequestPacketCallBackFilter();
        }
    }

}
