package com.alrelix.nativesocket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Forwards connection and read events to Unity by the callback method names set in NettyClient.
 */
public class NettyClientInHandler  extends ChannelInboundHandlerAdapter {
  @Override
  public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
    System.out.println("NettyClientInHandler--channelUnregistered:");
  }

  @Override
  public void channelActive(ChannelHandlerContext ctx) throws Exception {
    // Fires when TCP connects, possibly before NettyClient has stored socketChannel.
    NettyClient.UnitySendMessage( NettyClient.connectCallback,"channelActive");
  }

  @Override
  public void channelInactive(ChannelHandlerContext ctx) throws Exception {

    NettyClient.UnitySendMessage( NettyClient.closeCallback,"channelInactive");


  }

  /**
   * Each read chunk is copied out of the ByteBuf and replaces the previous buffer; the ByteBuf is
   * released here and boundaries follow TCP reads, not messages.
   */
  @Override
  public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
    ByteBuf byteBuf = (ByteBuf) msg;
    byte[] result = new byte[byteBuf.readableBytes()];
    byteBuf.readBytes(result);
    byteBuf.release();


      NettyClient.GetInstance().SetRecvBuffer(result);
      NettyClient.UnitySendMessage( NettyClient.recvCallback,"channelRead");
  }
  @Override
  public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
    System.out.println("NettyClientInHandler--channelReadComplete:");
  }
  @Override
  public  void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception{
    System.out.println("NettyClientInHandler--userEventTriggered:");
  }
  @Override
  public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
    System.out.println("NettyClientInHandler--channelWritabilityChanged:");
  }
  @Override
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
    // Exceptions stop here and are not passed along the pipeline; the channel is closed.
    ctx.flush();
    cause.printStackTrace();
    ctx.close();
  }
}
