/*
 * Runs MHttpClientMgr requests against a local HttpServer or a raw socket and waits for the
 * callback each request sends when done. A request is built by id with AddMHttpClient, then URL,
 * method and optional headers, started with BeginGetResponse or BeginGetResponsePost, and read
 * with GetStatusCode and EndGetData only after "ClientNetwork|HttpCallback|<id>" has arrived. Each
 * test uses its own id, and awaitMessage is shared with NettyClientTest for that wait.
 */
package com.alrelix.nativesocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MHttpClientTest {
    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String received;

    @Before
    public void setUp() throws Exception {
        // A UnityPlayer built on a set-up activity exists before any request runs.
        new UnityPlayer(Robolectric.buildActivity(Activity.class).setup().get());
        UnityPlayer.messages.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // getFirst gives null for absent headers, so a GET with only a user agent records "GET
            // null game-agent null " with a trailing space for the empty body.
            received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("User-Agent") + " "
                    + exchange.getRequestHeaders().getFirst("X-Game") + " " + body.toString(StandardCharsets.UTF_8);
            byte[] answer = ("answer to " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls every 20 ms for up to 15 seconds, running main-looper tasks each round so callbacks
     * posted to the main thread can add their message; on failure the assert lists every message
     * seen.
     */
    public static void awaitMessage(String message) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!UnityPlayer.messages.contains(message) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no " + message + " in " + UnityPlayer.messages, UnityPlayer.messages.contains(message));
    }

    @Test
    public void getReturnsBodyAfterCallback() throws Exception {
        MHttpClientMgr mgr = MHttpClientMgr.GetInstance();
        mgr.AddMHttpClient(7);
        mgr.SetUrl(7, base + "/echo");
        mgr.SetMethod(7, "GET");
        mgr.SetUserAgent(7, "game-agent");
        mgr.BeginGetResponse(7);
        awaitMessage("ClientNetwork|HttpCallback|7");
        // A 200 response must report its status as the text OK.
        assertEquals("OK", mgr.GetStatusCode(7));
        assertArrayEquals("answer to GET".getBytes(StandardCharsets.UTF_8), mgr.EndGetData(7));
        assertEquals("GET null game-agent null ", received);
    }

    @Test
    public void postSendsBodyContentTypeAndHeaders() throws Exception {
        MHttpClientMgr mgr = MHttpClientMgr.GetInstance();
        mgr.AddMHttpClient(8);
        mgr.SetUrl(8, base + "/echo");
        mgr.SetMethod(8, "POST");
        mgr.SetContentType(8, "application/json");
        mgr.SetHeaders(8, "X-Game", "dance");
        mgr.BeginGetResponsePost(8, "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        awaitMessage("ClientNetwork|HttpCallback|8");
        assertEquals("OK", mgr.GetStatusCode(8));
        assertArrayEquals("answer to POST".getBytes(StandardCharsets.UTF_8), mgr.EndGetData(8));
        // Only the two ends are checked, so the user agent in between may be anything.
        assertTrue(received, received.startsWith("POST application/json ") && received.endsWith(" dance {\"a\":1}"));
    }

    @Test
    public void missingPageGivesEmptyStatus() throws Exception {
        MHttpClientMgr mgr = MHttpClientMgr.GetInstance();
        mgr.AddMHttpClient(9);
        mgr.SetUrl(9, base + "/missing");
        mgr.SetMethod(9, "GET");
        mgr.BeginGetResponse(9);
        awaitMessage("ClientNetwork|HttpCallback|9");
        // No context serves /missing, so the server answers 404, which must give an empty status
        // and null data.
        assertEquals("", mgr.GetStatusCode(9));
        assertEquals(null, mgr.EndGetData(9));
    }

    @Test
    public void bodyCutShortGivesEmptyStatus() throws Exception {
        // Backlog of 1 on loopback; the socket closes when the try block ends.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread peer = new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    // Reading one byte first makes sure the request has arrived before the reply
                    // goes out.
                    socket.getInputStream().read();
                    // Promises 100 bytes but sends 10 and closes, so the body ends early; that
                    // must give the same empty status and null data as a missing page.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nonly ten b".getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                    // the client sees the connection end
                }
            });
            peer.start();
            MHttpClientMgr mgr = MHttpClientMgr.GetInstance();
            mgr.AddMHttpClient(10);
            mgr.SetUrl(10, "http://127.0.0.1:" + cut.getLocalPort() + "/cut");
            mgr.SetMethod(10, "GET");
            mgr.BeginGetResponse(10);
            awaitMessage("ClientNetwork|HttpCallback|10");
            assertEquals("", mgr.GetStatusCode(10));
            assertEquals(null, mgr.EndGetData(10));
        }
    }
}
