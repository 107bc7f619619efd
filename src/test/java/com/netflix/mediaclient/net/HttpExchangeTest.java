/*
 * Starts a local HTTP server on a free port and sends requests to it through SimpleUrlConnection.
 * valueOf gives the request body stream and values gives the answer stream. A success returns the
 * echoed body. An error status makes reads throw WrappedVolleyIOException carrying the status,
 * body and headers, and later reads throw the same exception without sending another request.
 */
package com.netflix.mediaclient.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpExchangeTest {
    /**
     * Created fresh for each test; port 0 lets the system pick a free port, which post reads back
     * through getAddress.
     */
    private HttpServer server;
    /**
     * Counts the requests the server handled, so a test can show that a failed answer is not
     * fetched twice.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Echoes the body after the request's tag header; a body "bad" is refused with 400, an empty one with 403 and no body.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = body.equals("bad") ? 400 : body.isEmpty() ? 403 : 200;
            byte[] answer = (code == 400 ? "{\"error\":\"SERVER_ERROR\"}" : code == 403 ? ""
                    : exchange.getRequestHeaders().getFirst("X-Tag") + ":" + body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Reason", "refused");
            // A length of -1 tells the JDK server there is no body, which is how the empty 403
            // answer is sent.
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private InputStream post(String body) throws IOException {
        // The X-Tag header sent here comes back as the prefix of the echo, so a body "hello"
        // returns "t1:hello".
        SimpleUrlConnection connection = new SimpleUrlConnection("http://localhost:" + server.getAddress().getPort() + "/ngp",
                Map.of("X-Tag", "t1"), "test");
        // The body stream is closed before values is asked for the answer.
        try (OutputStream out = connection.valueOf()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection.values();
    }

    @Test
    public void bodyIsSentAndTheAnswerRead() throws IOException {
        assertEquals("t1:hello", new String(post("hello").readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void errorStatusBecomesServerErrorAndIsRemembered() throws IOException {
        InputStream in = post("bad");
        // The error appears on the first read, not when values returns the stream.
        WrappedVolleyIOException failure = assertThrows(WrappedVolleyIOException.class, in::read);
        assertEquals(400, failure.error.networkResponse.statusCode);
        assertEquals("{\"error\":\"SERVER_ERROR\"}", new String(failure.error.networkResponse.data, StandardCharsets.UTF_8));
        // A second read, with a buffer, throws the very same exception object, and the counter
        // shows no second request went out.
        assertSame(failure, assertThrows(IOException.class, () -> in.read(new byte[8], 0, 8)));
        assertEquals(1, requests.get());
        // The empty body draws a 403 with no body, yet the response headers, including Reason, are
        // still carried.
        WrappedVolleyIOException empty = assertThrows(WrappedVolleyIOException.class, post("")::read);
        assertEquals("refused", empty.error.networkResponse.headers.get("Reason"));
    }
}
