/*
 * Splits a byte stream into packets, each a 10-byte header followed by a body whose length the
 * header gives, and parses the header into a ReceivedPacket before the body is read. Subclasses
 * pick the main commands they take in acceptPacket and turn header plus body into a typed packet
 * in parsePacket; that packet is added to the pipeline output. A map of pending request callbacks,
 * keyed by string id and guarded by synchronizing on the map, lets parsePacket complete the
 * request a response answers. Every callback shares one lazily created Timer. Channel idle and
 * inactive events go to the subclass hooks.
 */
package com.obmelix.packet.decoder;

import android.util.Log;

import com.obmelix.listener.ValueCallBack;
import com.obmelix.packet.RequestPacketCallBack;
import com.obmelix.packet.received.ReceivedPacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public abstract class PacketDecoder extends ByteToMessageDecoder
{
    /**
     * Shared by every callback this decoder creates. It is made on the first getTimer call and
     * dropped by close.
     */
    private Timer mTimer;
    /**
     * Header of the packet being assembled. It stays non-null from reading a header until its body
     * is read, which may span several decode calls.
     */
    private ReceivedPacket mHead = null;
    private Map<String, RequestPacketCallBack> mRequestPacketCallBackMap = new HashMap<>();
    public abstract void onSocketIdle();
    public abstract void onSocketInactive();
    public abstract boolean acceptPacket(short mainCMD);
    public abstract ReceivedPacket parsePacket(ReceivedPacket head, ByteBuf byteBuf);
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception
    {
        if (mHead == null)
        {
            // wait for the complete 10-byte packet header
            if (in.readableBytes() < 10)
            {
                return;
            }
            ByteBuf buf = in.readBytes(10);
            mHead = new ReceivedPacket(buf);
            Log.i("PacketDecoder", "mainCMD:" + mHead.getMainCmd() + " subCMD:" + mHead.getSubCmd() + " size:" + mHead.getLength());
        }

        // Example: the header gives a body of 20 and only 15 bytes are readable, so this call
        // returns with mHead kept. A later call with 25 readable bytes reads 20 and leaves 5
        // toward the next header.
        if (in.readableBytes() >= mHead.getBodyLength())
        {
            // A negative body length reads nothing and only discards the header.
            if (mHead.getBodyLength() >= 0)
            {
                // The body is read out even when the packet is not accepted, which keeps the
                // stream aligned on the next header; a body not passed to parsePacket is released
                // here.
                ByteBuf byteBuf = in.readBytes(mHead.getBodyLength());
                if (acceptPacket(mHead.getMainCmd()))
                {
                    ReceivedPacket result = parsePacket(mHead, byteBuf);
                    if (result != null)
                    {
                        out.add(result);
                    }
                }
                else
                {
                    byteBuf.release();
                }
            }
            // Clearing the header makes the next call start by reading a new 10-byte header.
            mHead = null;
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
    {
        // Any exception reaching this handler closes the channel instead of skipping the packet.
        ctx.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // The subclass hook runs before the event passes on to the base decoder.
        onSocketInactive();
        super.channelInactive(ctx);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception
    {
        if (IdleStateEvent.class.isAssignableFrom(evt.getClass())) {
            IdleStateEvent event = (IdleStateEvent) evt;
            // Only the all-idle state reaches onSocketIdle; reader-idle or writer-idle alone does
            // nothing.
            if (event.state() == IdleState.ALL_IDLE) {
                onSocketIdle();
            }
        }
    }

    /**
     * Cancels the shared timer; a later getTimer call creates a new one for new callbacks.
     */
    protected void close() {
        mTimer.cancel();
        mTimer = null;
    }

    protected Timer getTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        return mTimer;
    }

    public void addRequestPacketCallBackFilter(String id, ValueCallBack listener, long timeout) {
        synchronized (mRequestPacketCallBackMap) {
            // An id that is already pending keeps its first callback; later registrations with the
            // same id are ignored until it is removed or has timed out.
            if (!mRequestPacketCallBackMap.containsKey(id) || mRequestPacketCallBackMap.get(id).isTimeOutRequestMessage()) {
                RequestPacketCallBack requestPacketFilter = new RequestPacketCallBack(id, listener, timeout, getTimer());
                mRequestPacketCallBackMap.put(id, requestPacketFilter);
            }
        }
    }

    public void removeAllRequestPacketCallBackFilter() {
        synchronized (mRequestPacketCallBackMap) {
            mRequestPacketCallBackMap.clear();
        }
    }

    /**
     * Returns null when nothing is registered under id. With remove true the entry is taken out,
     * so only the first response for that id reaches the callback.
     */
    protected RequestPacketCallBack getRequestPacketCallBack(String id, boolean remove) {
        synchronized (mRequestPacketCallBackMap) {
            RequestPacketCallBack callBack = mRequestPacketCallBackMap.get(id);
            if (remove) {
                mRequestPacketCallBackMap.remove(id);
            }
            return callBack;
        }
    }
}
