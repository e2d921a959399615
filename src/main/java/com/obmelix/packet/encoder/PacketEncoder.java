/*
 * Netty outbound handler that turns each SendPacket into bytes via toBytes() and copies them into
 * the buffer Netty supplies for the channel.
 */
package com.obmelix.packet.encoder;

import com.obmelix.packet.send.SendPacket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class PacketEncoder extends MessageToByteEncoder<SendPacket>{
	@Override
	protected void encode(ChannelHandlerContext ctx, SendPacket msg, ByteBuf out)
			throws Exception {
		out.writeBytes(msg.toBytes());		
	}	
}
