/*
 * Outbound pipeline handler that lets connect, disconnect and close pass straight through and
 * turns each written byte[] into a ByteBuf, flushes it and tells Unity through the send callback.
 */
package com.alrelix.nativesocket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.net.SocketAddress;

public class NettyClientOutHandler extends ChannelOutboundHandlerAdapter{
  @Override
  public void connect(ChannelHandlerContext ctx, SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise) throws Exception {
    ctx.connect(remoteAddress, localAddress, promise);
  }

  @Override
  public void disconnect(ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
    ctx.disconnect(promise);
  }

  @Override
  public void close(ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
    ctx.close(promise);
  }


  @Override
  public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
    // 将待发送的byte[]转为ByteBuf写出
    byte[]result = (byte[])msg;
    ByteBuf encoded = ctx.alloc().buffer(result.length);
    encoded.writeBytes(result);
    ctx.write(encoded, promise);
    // The flush override below only logs and does not pass the call on, so this direct ctx.flush()
    // is what pushes the data out; the send callback fires without waiting for the write's
    // promise.
    ctx.flush();
    NettyClient.UnitySendMessage( NettyClient.sendCallback,"write");
  }

  @Override
  public void flush(ChannelHandlerContext ctx) throws Exception {
    System.out.println("NettyClientOutHandler--flush:");
  }
  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
      throws Exception {
    ctx.fireExceptionCaught(cause);
  }
}
