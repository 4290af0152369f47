/*
 * Runs VtcConnection against a local HTTP server and checks both what it sends and what it reports
 * back. The server records each request's method, URI, Authorization header and body in received.
 * It answers the login path with error 200 and an info object, and every other path with error
 * -1000. The test class is itself the RequestListener: its callbacks store a one-line summary in
 * answer and note whether they ran on the main looper, and await pumps that looper until a summary
 * appears.
 */
package com.dorbetor.intecom.vtc.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VtcConnectionTest implements RequestListener {
    private HttpServer server;
    private String base;
    /**
     * volatile because the server's handler thread writes it while the test thread reads it.
     */
    private volatile String received;
    private String answer;
    private boolean onMainThread;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply depends only on the path, so any query string or body still gets the same
            // answer.
            byte[] reply = (exchange.getRequestURI().getPath().equals("/sdk/login")
                    ? "{\"error\":200,\"message\":\"OK\",\"info\":{\"accountId\":7}}"
                    : "{\"error\":-1000,\"message\":\"Need OTP\",\"info\":\"\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection type, String info, String reply) {
        // Recorded on every callback so that await can assert that replies are delivered on the
        // main thread.
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        answer = "success|" + type + "|" + info + "|" + reply;
    }

    @Override
    public void onPostExecuteError(TypeActionConnection type, String code, String message, String url, String data) {
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        answer = "error|" + type + "|" + code + "|" + message + "|" + url + "|" + data;
    }

    /**
     * Idles the main looper every 20 ms for up to 15 s so that callbacks posted there can run. It
     * returns the summary and clears answer, so a second request in the same test waits for its
     * own reply.
     */
    private String await() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("callback not on the main thread", onMainThread);
        String result = answer;
        answer = null;
        return result;
    }

    @Test
    public void successGivesInfoAndWholeReplyOnMainThread() throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("username", "an b");
        query.put("agency", null);
        // urlEncodeUTF8 adds the leading "?", encodes the space as "+" and writes a null value as
        // an empty string, as the next assert checks.
        String path = "/sdk/login" + VtcHttpConnection.urlEncodeUTF8(query);
        assertEquals("/sdk/login?username=an+b&agency=", path);
        new VtcConnection(RuntimeEnvironment.getApplication(), this)
                .onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN, base + path);
        // On success the listener gets the info object as text plus the whole reply body.
        assertEquals("success|TYPE_ACTION_LOGIN|{\"accountId\":7}|"
                + "{\"error\":200,\"message\":\"OK\",\"info\":{\"accountId\":7}}", await());
        // A GET without a token sends no Authorization header, which prints as "null", and the
        // body is empty.
        assertEquals("GET /sdk/login?username=an+b&agency= null ", received);
    }

    @Test
    public void serverErrorCodeAndUnreachableServerGiveError() throws Exception {
        VtcConnection connection = new VtcConnection(RuntimeEnvironment.getApplication(), this);
        JSONObject body = new JSONObject().put("accountName", "an");
        // With these arguments the call sends a POST carrying the JSON body and the Bearer header,
        // as the recorded request shows. The -1000 reply is reported as an error with the server's
        // code and message, the URL and the data that was sent.
        connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CREATE_ORDER, base + "/sdk/transaction/createorderpayment",
                body, true, true, "Bearer t1");
        assertEquals("error|TYPE_ACTION_CREATE_ORDER|-1000|Need OTP|" + base + "/sdk/transaction/createorderpayment|"
                + "{\"accountName\":\"an\"}", await());
        assertEquals("POST /sdk/transaction/createorderpayment Bearer t1 {\"accountName\":\"an\"}", received);

        // Once the server is stopped the next request cannot connect, and that failure reaches the
        // listener as an error with code -1.
        server.stop(0);
        connection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_REGISTER, body, base + "/sdk/user/registerVtc");
        assertTrue(await().startsWith("error|TYPE_ACTION_REGISTER|-1|"));
    }
}
