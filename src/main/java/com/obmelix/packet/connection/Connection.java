/*
 * Wraps a Netty client connection. The constructor creates one NioEventLoopGroup; connect builds a
 * Bootstrap, tries each configured host address in list order and keeps the first channel that
 * connects. Every channel's pipeline starts with an idle-state handler followed by the handlers
 * the caller passes in. sendPacket writes and waits for the write to finish, while heartbeats are
 * written without waiting. close drops the channel and shuts the group down; connect does not
 * recreate the group.
 */
package com.obmelix.packet.connection;

import com.obmelix.packet.send.HeartBeatPacket;
import com.obmelix.packet.send.HelloPacket;
import com.obmelix.packet.send.SendPacket;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * 连接服务器
 */
public class Connection {

    /**
     * Seconds with no read, no write, or neither before IdleStateHandler fires an idle event to
     * the handlers after it; 30 each.
     */
    private static final int READER_IDLE_TIME_SECONDS = 30;
    private static final int WRITER_IDLE_TIME_SECONDS = 30;
    private static final int ALL_IDLE_TIME_SECONDS = 30;

    private Channel channel;
    private EventLoopGroup workerGroup;
    private ConnectionConfiguration config;

    public Connection(ConnectionConfiguration config) {
        this.config = config;
        workerGroup = new NioEventLoopGroup();
    }

    /**
     * 连接服务器,并添加自定义的Channel
     */
    protected void connect(final ChannelHandler... channelHandlers) throws Exception {
        // An open channel makes connect a no-op, so calling it again does not open a second
        // connection.
        if (!isConnect()) {
            Exception exception = null;
            try {
                if (channel != null) {
                    // Drops the old, no longer open channel so the later null check reflects only
                    // this attempt.
                    channel.closeFuture();
                    channel = null;
                }

                final Bootstrap bootstrap = new Bootstrap();
                bootstrap.group(workerGroup);
                bootstrap.channel(NioSocketChannel.class);
                bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        ch.pipeline().addLast(new IdleStateHandler(READER_IDLE_TIME_SECONDS, WRITER_IDLE_TIME_SECONDS, ALL_IDLE_TIME_SECONDS));
                        // Caller handlers follow the idle handler in the order given; each new
                        // channel receives these same handler instances.
                        ch.pipeline().addLast(channelHandlers);
                    }
                });

                for (HostAddress hostAddress : config.getHostAddresses()) {
                    // Cleared before each attempt, so only the most recent failure is kept and a
                    // later success leaves it null.
                    exception = null;
                    try {
                        ChannelFuture future = bootstrap.connect(hostAddress.getFQDN(), hostAddress.getPort()).sync();
                        if (future.isSuccess()) {
                            channel = future.channel();
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        exception = e;
                    }
                }

                // Reached with neither channel nor exception when the address list is empty, e.g.
                // zero addresses leads to "unknow error".
                if (channel == null && exception == null) {
                    exception = new Exception("unknow error");
                }
            } catch (Exception e) {
                exception = e;
            }

            // Errors are thrown only after all addresses have been tried.
            if (exception != null) {
                throw exception;
            }
        }
    }

    /**
     * 关闭频道和group
     */
    public void close() {
        if (channel != null) {
            channel.closeFuture();
            channel = null;
        }
        if (workerGroup != null) {
            workerGroup.shutdownGracefully();
            workerGroup = null;
        }
    }

    /**
     * 客户端先向服务器发送一个hello包
     */
    protected void sendHelloPacket() throws Exception {
        HelloPacket packet = new HelloPacket((byte) 12, (byte) 0x08, (byte) 7, (byte) 1);
        sendPacket(packet);
    }

    public boolean isConnect() {
        return channel != null && channel.isOpen();
    }

    /**
     * 发送消息
     */
    protected boolean sendPacket(SendPacket packet) throws Exception {
        // Both checks throw rather than return false, so callers see a missing or closed channel
        // as an exception.
        if (channel == null) {
            throw new Exception("not connect the server");
        }
        if (!channel.isOpen()) {
            throw new Exception("socket is closed");
        }
        ChannelFuture channelFuture = channel.writeAndFlush(packet);
        try {
            // sync blocks the calling thread until the write completes and rethrows a failed
            // write's cause, which is wrapped in a new Exception here.
            channelFuture.sync();
            return channelFuture.isSuccess();
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Heartbeats are not awaited, and are silently skipped when there is no open channel.
     */
    protected void sendHeartBeatPacket(HeartBeatPacket heartBeatPacket) {
        if (isConnect()) {
            channel.writeAndFlush(heartBeatPacket);
        }
    }

}
