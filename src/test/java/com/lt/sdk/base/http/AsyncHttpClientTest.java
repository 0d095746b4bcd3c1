/*
 * Drives AsyncHttpClient against an in-process HttpServer on a free loopback port. Through what
 * the server echoes back, it checks how GET queries, form maps, raw strings and IHttpEntity bodies
 * are sent. Each request's IHttpClientListener is wired by into() to a CompletableFuture, so the
 * test thread blocks in await() until the client's worker thread answers; onFail completes the
 * future with the marker FAIL. startServer runs before every test and stopServer after it, so each
 * test gets a new port in base.
 */
package com.lt.sdk.base.http;

import static org.junit.Assert.assertEquals;

import com.lt.sdk.base.http.entity.IHttpEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** GET and POST on the executor against a local server; the listener gets the body or onFail. */
public class AsyncHttpClientTest {
    private HttpServer server;
    private String base;
    /**
     * One single-thread executor serves both tests, so requests run one at a time in the order
     * they are made.
     */
    private final AsyncHttpClient client = new AsyncHttpClient(Executors.newSingleThreadExecutor());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes method, query, content type and body; /missing answers 404
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing query or Content-Type header is concatenated as the text null, which is
            // what the GET and POST assertions expect.
            String answer = exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body;
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String await(CompletableFuture<String> result) throws Exception {
        // The ten-second bound turns a listener that is never called into a TimeoutException
        // instead of a hung test.
        return result.get(10, TimeUnit.SECONDS);
    }

    private static IHttpClientListener into(CompletableFuture<String> result) {
        return new IHttpClientListener() {
            @Override
            public void onSuccess(String response) {
                result.complete(response);
            }

            @Override
            public void onFail() {
                result.complete("FAIL");
            }
        };
    }

    @Test
    public void getAndPostAnswerTheBody() throws Exception {
        CompletableFuture<String> get = new CompletableFuture<>();
        client.get(base + "/q", Collections.singletonMap("a", "b c"), into(get));
        // The space in b c is form-encoded as a plus, and a GET sends no Content-Type.
        assertEquals("GET|a=b+c|null|", await(get));

        CompletableFuture<String> form = new CompletableFuture<>();
        client.post(base + "/f", Collections.singletonMap("k", "v&w"), into(form));
        // The & inside the value is escaped as %26, so it cannot be read as a pair separator.
        assertEquals("POST|null|application/x-www-form-urlencoded; charset=UTF-8|k=v%26w", await(form));

        CompletableFuture<String> raw = new CompletableFuture<>();
        client.post(base + "/r", "{\"x\":1}", into(raw));
        assertEquals("POST|null|text/plain; charset=UTF-8|{\"x\":1}", await(raw));

        CompletableFuture<String> entity = new CompletableFuture<>();
        client.post(base + "/e", new IHttpEntity() {
            @Override
            public String getContentType() {
                return "application/octet-stream";
            }

            @Override
            public byte[] getContent() {
                return new byte[]{'h', 'i'};
            }
        }, into(entity));
        assertEquals("POST|null|application/octet-stream|hi", await(entity));
    }

    @Test
    public void refusedConnectionAndNon200Fail() throws Exception {
        CompletableFuture<String> notFound = new CompletableFuture<>();
        client.post(base + "/missing", Collections.singletonMap("k", "v"), into(notFound));
        assertEquals("FAIL", await(notFound));

        // With the server stopped the port refuses connections, so this request fails at connect
        // rather than on a status code.
        server.stop(0);
        CompletableFuture<String> refused = new CompletableFuture<>();
        client.get(base + "/q", into(refused));
        assertEquals("FAIL", await(refused));
    }
}
