/*
 * Single shared TCP client on Netty that Unity drives through plain method calls. connect blocks
 * until the socket is open and wires NettyClientOutHandler, which turns byte arrays into buffers,
 * and NettyClientInHandler, which stores each received chunk here and raises Unity callbacks.
 * Reading is manual, so data arrives only after Recv asks for it; the caller then waits for the
 * recv callback or polls GetIsReceiveDone and takes GetRecvBuffer. The target GameObject and
 * callback method names live in static fields set by SetCallback.
 */
package com.alrelix.nativesocket;

import com.unity3d.player.UnityPlayer;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

public class NettyClient {
    /**
     * Socket buffer sizes in bytes, 64 KiB and 32 KiB by default; connect applies them as channel
     * options, so changes affect only later connections.
     */
    private int RcvBufSize = 64*1024;
    private int SndBufSize = 32*1024;
    private SocketChannel socketChannel;
    /**
     * Filled on a Netty event-loop thread and read from Unity's side, so both fields are volatile.
     */
    private volatile byte[] receiveBuffer;
    private volatile boolean isReceiveDone =false;
    static NettyClient instance;
    public static String gameObjectName = "";
    public static String connectCallback = "";
    public static String sendCallback = "";
    public static String recvCallback = "";
    public static String closeCallback = "";
    public static NettyClient GetInstance(){
        if(instance == null){
            instance = new NettyClient();
        }
        return  instance;
    }

    public int GetRcvBufSize() {
        return RcvBufSize;
    }

    public void SetRcvBufSize(int rcvBufSize) {
        RcvBufSize = rcvBufSize;
    }

    public int GetSndBufSize() {
        return SndBufSize;
    }

    public void SetSndBufSize(int sndBufSize) {
        SndBufSize = sndBufSize;
    }


    public  boolean  Connected(){
        // A channel that has closed reports inactive, so this returns false even though the field
        // still holds it.
        if(socketChannel !=null && socketChannel.isActive()){
            return true;
        }
        return false;
    }
    public void SetCallback(String gameObjectName_ ,String connectCallback_ ,String sendCallback_,String recvCallback_,String closeCallback_){
         gameObjectName =gameObjectName_;
         connectCallback = connectCallback_;
         sendCallback = sendCallback_;
         recvCallback =recvCallback_;
         closeCallback = closeCallback_;
    }
    public void connect(String ip,int port) {
        if(Connected()){
            return ;
        };
        try {
            // 配置客户端NIO线程组
            NioEventLoopGroup group = new NioEventLoopGroup();
            // 客户端辅助启动类
            final Bootstrap bootstrap = new Bootstrap();
            //2、设置必要的参数
            bootstrap.channel(NioSocketChannel.class);
            // With AUTO_READ off the channel reads nothing until Recv calls read(), which lets
            // Unity decide when each chunk arrives.
            bootstrap.option(ChannelOption.AUTO_READ,false);
            bootstrap.option(ChannelOption.SO_RCVBUF,RcvBufSize);
            bootstrap.option(ChannelOption.SO_SNDBUF,SndBufSize);

            bootstrap.option(ChannelOption.SO_KEEPALIVE,true);
            // A new event loop group is created on every connect and shut down when its channel closes.
            bootstrap.group(group);
            bootstrap.remoteAddress(ip, port);
            bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel socketChannel) throws Exception {
                    socketChannel.closeFuture().addListener(closed -> group.shutdownGracefully());
                    socketChannel.pipeline().addLast(new NettyClientOutHandler());
                    socketChannel.pipeline().addLast(new NettyClientInHandler());
                }
            });

            // sync() blocks the caller until the connect finishes; a failed connect throws here
            // and is printed by the catch below.
            ChannelFuture future = bootstrap.connect(ip, port).sync();

            //用来判断是否连接成功
            if (future.isSuccess()) {
                // Stored only on success, so Connected and the other methods treat the client as
                // offline until then.
                socketChannel = (SocketChannel) future.channel();
                System.out.println("connect server  成功---------");
            } else {
                System.out.println("连接失败！");
                System.out.println("准备重连！");
                connect(ip, port);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void Send(byte[] data){
       if(!Connected()){
           return;
       }
        // A raw byte[] is accepted because NettyClientOutHandler converts it to a ByteBuf before
        // it reaches the socket.
        socketChannel.writeAndFlush(data);
    }
    public void Recv(){
    // The flag is cleared before the connection check, so when offline it stays false and no read
    // is requested.
    isReceiveDone = false;
        if(!Connected()){
            return;
        }
        socketChannel.read();
    }
    public void SetRecvBuffer(byte[] buffer ){
        receiveBuffer = buffer;
        isReceiveDone = true;
    }
    public  byte[] GetRecvBuffer(){
        return receiveBuffer;
    }
    public boolean  GetIsReceiveDone(){
        return isReceiveDone;
    }
    public void Close(){
        if(!Connected()){
            return;
        }
        // Closing fires channelInactive, which sends the close callback, and the close future
        // shuts the event loop group down.
        socketChannel.close();
    }
    public  static void UnitySendMessage(String methodName, String message ){
        UnityPlayer.UnitySendMessage(gameObjectName,methodName,message);
    }

}
