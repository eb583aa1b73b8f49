package com.jaltavo.superconnext.source.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's run-data server that SendDataHttp posts to. A small local HTTP server
 * on 127.0.0.1: it records the body of every POST it gets (the JSON the app sends) and answers 200
 * with a short JSON reply. start() points SendDataHttp at it through the system property
 * "superconnext.rundata.url"; stop() shuts it and restores the property's earlier value.
 */
public class RunDataServer {
    public static final String URL_PROPERTY = "superconnext.rundata.url";
    public static final String PATH = "/api/data";

    private final int port;
    private HttpServer server;
    private String oldUrl;
    private final List<String> bodies = new ArrayList<>();

    /** A server on a free port. */
    public RunDataServer() {
        this(0);
    }

    /** A server on the given port (0 picks a free one). */
    public RunDataServer(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
        oldUrl = System.getProperty(URL_PROPERTY);
        System.setProperty(URL_PROPERTY, getUrl());
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        server = null;
        if (oldUrl == null) {
            System.clearProperty(URL_PROPERTY);
        } else {
            System.setProperty(URL_PROPERTY, oldUrl);
        }
    }

    /** The address the app should post to, e.g. http://127.0.0.1:41234/api/data. */
    public synchronized String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Every body received so far, in arrival order. */
    public synchronized List<String> getBodies() {
        return new ArrayList<>(bodies);
    }

    /** The received bodies parsed as JSON objects (bodies that are not JSON are left out). */
    public synchronized List<JSONObject> getJson() {
        List<JSONObject> list = new ArrayList<>();
        for (String body : bodies) {
            try {
                list.add(new JSONObject(body));
            } catch (JSONException e) {
                // not JSON: only in getBodies()
            }
        }
        return list;
    }

    /** The last received JSON object whose "type" is the given one, or null. */
    public synchronized JSONObject lastOfType(String type) {
        List<JSONObject> list = getJson();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (type.equals(list.get(i).optString("type"))) {
                return list.get(i);
            }
        }
        return null;
    }

    public synchronized void clear() {
        bodies.clear();
    }

    /**
     * Waits until at least count bodies have arrived (the app sends asynchronously). Returns
     * whether they did within timeoutMs.
     */
    public synchronized boolean awaitBodies(int count, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (bodies.size() < count) {
            long left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime());
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        String body = readAll(exchange.getRequestBody());
        int status = post ? 200 : 405;
        String reply = post ? "{\"status\":\"ok\",\"received\":" + body.length() + "}"
                : "{\"status\":\"method not allowed\"}";
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
        // Recorded once the reply is out, so a test that waits for the body may stop the server
        // at once.
        if (post) {
            synchronized (this) {
                bodies.add(body);
                notifyAll();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
