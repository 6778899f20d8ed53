package com.renrano.bestvideodownloader;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * A file server on 127.0.0.1 for the tests: serves the bodies put under a path, answers a
 * "Range: bytes=N-" request with 206 and the rest (416 for a range past the end), and 404 for a path it does not hold.
 * Each response is sent in small slow chunks when {@link #slow} is set, so a test can pause it.
 */
public final class TestServer implements AutoCloseable {
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, String> types = new ConcurrentHashMap<>();
    public volatile boolean slow;
    /** While set, a response waits after each chunk, so a test can look at a running download (under the client's 10 s read timeout). */
    public volatile boolean hold;
    /** While set, a "Range" request header is ignored and the whole body sent with 200, as some servers do. */
    public volatile boolean ignoreRange;
    private final HttpServer server;

    public TestServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range != null && !ignoreRange && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
            if (from > 0 && from >= body.length) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            String type = types.get(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().add("Content-Type", type != null ? type : "video/mp4");
            if (from > 0) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < body.length && !"HEAD".equals(exchange.getRequestMethod()); i += 8192) {
                    out.write(body, i, Math.min(8192, body.length - i));
                    out.flush();
                    if (slow) {
                        Thread.sleep(20);
                    }
                    while (hold) {
                        Thread.sleep(5);
                    }
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        // One thread a request, as a download and its length check may be open together.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** A body of n pseudo-random bytes. */
    public static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        hold = false;
        server.stop(0);
    }
}
