/*
 * Decodes the bodies of login packets for one main command. A success or error sub-command becomes
 * a typed packet and completes the pending request callback registered under that packet's id.
 * acceptPacket rejects every other main command, so the base decoder drops those bodies.
 */
package com.obmelix.packet.decoder;

import com.obmelix.packet.PacketConstant.MainCmd;
import com.obmelix.packet.PacketConstant.SubCmd;
import com.obmelix.packet.RequestPacketCallBack;
import com.obmelix.packet.received.ReceivedPacket;
import com.obmelix.packet.received.UserLogonErr2;
import com.obmelix.packet.received.UserLogonSuccess2;

import io.netty.buffer.ByteBuf;

public class LoginPacketDecoder extends PacketDecoder
{
    private final static String TAG = LoginPacketDecoder.class.getSimpleName();
    private final static short CMD_MAIN =                   MainCmd.MDM_Vchat_Login;

    /**
     * Idle and inactive socket events need no handling for login packets.
     */
    @Override
    public void onSocketIdle() {

    }

    @Override
    public void onSocketInactive() {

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
        switch (subCmd) {
            // login succeeded
            case SubCmd.Sub_Vchat_logonSuccess2:
                // The typed packet replaces the header as the result, so the pipeline receives the
                // parsed login packet. The callback is removed on lookup, so a second response
                // with the same id finds none.
                UserLogonSuccess2 userLogonSuccess = new UserLogonSuccess2(head, byteBuf);
                result = userLogonSuccess;
                RequestPacketCallBack callBack = getRequestPacketCallBack(result.getPacketId(), true);
                if (callBack != null) {
                    callBack.onSuccess(result.getData());
                }
                break;
            // login failed
            case SubCmd.Sub_Vchat_logonErr2:
                UserLogonErr2 userLogonErrRes = new UserLogonErr2(head, byteBuf);
                result = userLogonErrRes;
                RequestPacketCallBack userLogonErrCallBack = getRequestPacketCallBack(result.getPacketId(), true);
                if (userLogonErrCallBack != null) {
                    // The error packet's data is passed on as an Integer error code, with no
                    // message.
                    userLogonErrCallBack.onError((Integer)result.getData(), null);
                }
                break;
            default:
                // An unknown sub-command returns the header itself, and the body is released here
                // because nothing else reads it.
                byteBuf.release();
                break;
        }
        return result;
    }
}
