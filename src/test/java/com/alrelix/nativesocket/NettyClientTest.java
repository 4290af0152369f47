package com.alrelix.nativesocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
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
                    for (int n = 0; n < 5; ) {
                        n += in.read(buffer, n, 5 - n);
                    }
                    serverGot.complete(new String(buffer, StandardCharsets.UTF_8));
                    OutputStream out = peer.getOutputStream();
                    out.write("world".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    in.read(); // until the client closes
                } catch (Exception e) {
                    serverGot.complete(e.toString());
                }
            });
            peerThread.start();
            NettyClient client = NettyClient.GetInstance();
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
}
