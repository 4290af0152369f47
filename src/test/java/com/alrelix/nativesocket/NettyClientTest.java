/*
 * Checks NettyClient against a raw loopback server, and its two handlers inside EmbeddedChannel.
 * The live test follows the order SetCallback, connect, Send, Recv, Close, confirming each step by
 * waiting for its message through MHttpClientTest.awaitMessage. The last test checks that a failed
 * connect leaves no new Netty event loop threads running.
 */
package com.alrelix.nativesocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NettyClientTest {
    @Test
    public void connectSendReceiveClose() throws Exception {
        UnityPlayer.messages.clear();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<String> serverGot = new CompletableFuture<>();
            Thread peerThread = new Thread(() -> {
                try (Socket peer = server.accept()) {
                    InputStream in = peer.getInputStream();
                    byte[] buffer = new byte[5];
                    // read may return fewer bytes than asked, so it loops until all five bytes of
                    // the message are in.
                    for (int n = 0; n < 5; ) {
                        n += in.read(buffer, n, 5 - n);
                    }
                    serverGot.complete(new String(buffer, StandardCharsets.UTF_8));
                    OutputStream out = peer.getOutputStream();
                    out.write("world".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    // Blocks until the client closes, keeping the peer open for the whole
                    // exchange.
                    in.read(); // until the client closes
                } catch (Exception e) {
                    serverGot.complete(e.toString());
                }
            });
            peerThread.start();
            NettyClient client = NettyClient.GetInstance();
            // Messages come back as the object name, the method for the event and a tag such as
            // channelActive, joined by '|'.
            client.SetCallback("Net", "OnConnect", "OnSend", "OnRecv", "OnClose");
            client.connect("127.0.0.1", server.getLocalPort());
            MHttpClientTest.awaitMessage("Net|OnConnect|channelActive");

            client.Send("hello".getBytes(StandardCharsets.UTF_8));
            MHttpClientTest.awaitMessage("Net|OnSend|write");
            assertEquals("hello", serverGot.get(10, TimeUnit.SECONDS));

            client.Recv();
            MHttpClientTest.awaitMessage("Net|OnRecv|channelRead");
            assertArrayEquals("world".getBytes(StandardCharsets.UTF_8), client.GetRecvBuffer());

            client.Close();
            MHttpClientTest.awaitMessage("Net|OnClose|channelInactive");
        }
    }

    @Test
    public void writeCompletesTheCallersFuture() {
        EmbeddedChannel channel = new EmbeddedChannel(new NettyClientOutHandler());
        // The handler must turn the byte array into an outbound ByteBuf and complete the write
        // future successfully.
        ChannelFuture written = channel.writeAndFlush("hello".getBytes(StandardCharsets.UTF_8));
        assertTrue(written.isSuccess());
        ByteBuf sent = channel.readOutbound();
        assertEquals("hello", sent.toString(StandardCharsets.UTF_8));
        // The buffer read from the channel belongs to the test, so it is released here.
        sent.release();
    }

    @Test
    public void readReleasesTheReceivedBuffer() {
        EmbeddedChannel channel = new EmbeddedChannel(new NettyClientInHandler());
        ByteBuf received = Unpooled.copiedBuffer("world", StandardCharsets.UTF_8);
        channel.writeInbound(received);
        // The in handler copies the bytes into the NettyClient singleton's receive buffer and must
        // release the incoming ByteBuf, leaving its reference count at 0.
        assertArrayEquals("world".getBytes(StandardCharsets.UTF_8), NettyClient.GetInstance().GetRecvBuffer());
        assertEquals(0, received.refCnt());
    }

    @Test
    public void failedConnectEndsItsThreads() throws Exception {
        int port;
        // Opening and closing a server socket yields a port nothing listens on, so the connect is
        // refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        // Threads alive before the connect are excluded, so only threads this connect started are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        NettyClient.GetInstance().connect("127.0.0.1", port);
        assertFalse(NettyClient.GetInstance().Connected());
        long end = System.currentTimeMillis() + 15000;
        boolean running = true;
        // Netty's default names for NioEventLoopGroup threads start with nioEventLoopGroup; polls
        // every 100 ms for up to 15 seconds until none of the new ones remain.
        while (running && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            running = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(thread -> !before.contains(thread) && thread.getName().startsWith("nioEventLoopGroup"));
        }
        assertFalse("the connect's event loop threads still run", running);
    }
}
