/*
 * Starts a loopback HTTP server on a free port and points the JVM's HTTP proxy properties at it,
 * so the app's feedback request reaches it under whatever host the app names. The server's handler
 * records the method, URI and body of each exchange in fields. It answers with whatever the test
 * last put in status and answer, so each test sets those before calling feedBack and then checks
 * both the recorded request and the parsed response. tearDown clears the proxy properties and
 * stops the server so that no later test inherits them.
 */
package com.dalvoro.frameworkxt.net;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.pelnovel.pricelessbook.activity.ActivityFeedback;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.model.Account;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestCommon;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** An annotated request of the app (the feedback form) against a local HTTP server that the proxy settings reach. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerConnectorTest {

    /**
     * Written by the server's handler thread during feedBack and read by the test after the call
     * returns.
     */
    HttpServer server;
    String method;
    URI uri;
    String body;
    /**
     * Stays 200 unless a test changes it; the second test sets 500 and then sets it back.
     */
    int status = 200;
    String answer;

    RequestCommon request;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default; the chosen
        // port is read back for the proxy setting.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI();
            // The request body is read to its end before the answer is sent, and decoded as UTF-8
            // to match the app's form encoding.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, because the Chinese
            // answer text takes several bytes per character.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        // Through a proxy the request line carries the absolute URI, which is why uri.getHost()
        // can check the host the app aimed at.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        // The activity is only built, not created; it serves as the context for RequestCommon.
        ActivityFeedback activity = Robolectric.buildActivity(ActivityFeedback.class).get();
        ((Application) activity.getApplication()).setAccount(
                new JSONSerializer().deSerialize(new JSONObject().put("id", "7").put("token", "t1"), Account.class));
        request = new RequestCommon(activity);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void theRequestPostsItsActionWithTheEncodedFormAndReadsTheAnswer() throws Exception {
        answer = "{\"success\":true,\"code\":\"200\",\"msg\":\"感谢您的反馈\",\"data\":{\"id\":3}}";

        HttpResponse response = request.feedBack("qq: 123", "书很好 & 快");

        assertEquals("POST", method);
        assertEquals("www.server.example", uri.getHost());
        assertEquals("/DriftBookApp/app/feedback/addFeedback.do", uri.getPath());
        assertEquals("clientVersion=1.1.1&clientType=android", uri.getRawQuery());
        // Form encoding turns the space into +, the colon into %3A and the & into %26, and writes
        // the Chinese characters as UTF-8 percent bytes; the token comes after the two typed
        // fields.
        assertEquals("information=qq%3A+123&content=%E4%B9%A6%E5%BE%88%E5%A5%BD+%26+%E5%BF%AB&token=t1", body);
        assertTrue(response.isSuccess());
        assertEquals("感谢您的反馈", response.getMessage());
        assertEquals(3, response.getJsonData().getInt("id"));
    }

    @Test
    public void anAnswerThatIsNotOKOrNotJSONFailsTheRequest() throws Exception {
        status = 500;
        answer = "{\"success\":true}";
        try {
            request.feedBack("qq: 123", "好");
            fail("a 500 answer was taken");
        } catch (HttpNetworkException e) {
            // The failure message carries the HTTP status, which shows it came from the 500 and
            // not from the JSON.
            assertTrue(e.getMessage(), e.getMessage().contains("500"));
            assertEquals("请求网络失败,请重试...", HttpResponse.createException(e).getMessage());
        }

        // With the status back at 200, only the HTML body can cause the second failure.
        status = 200;
        answer = "<html>Bad Gateway</html>";
        try {
            request.feedBack("qq: 123", "好");
            fail("an answer that is not JSON was taken");
        } catch (HttpNetworkException expected) {
        }
    }
}
