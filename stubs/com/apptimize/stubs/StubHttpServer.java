package com.apptimize.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the library's metadata, results and image HTTP servers: GET serves the files of
 * the given folder (404 when absent), POST stores its body and answers 200. It listens on a free
 * port on 127.0.0.1; {@link #baseUrl()} is what the start takes as server base URL.
 */
public class StubHttpServer {
    private final HttpServer server;
    private final File folder;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    private volatile CountDownLatch answers = new CountDownLatch(0);

    public StubHttpServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        byte[] answer = new byte[0];
        int status = 200;
        if ("POST".equals(method)) {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            try {
                answers.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        } else {
            File file = new File(folder, path);
            if (file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // "METHOD /path" of every request received, in order.
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    // The body of every POST received, in order.
    public List<String> postedBodies() {
        return new ArrayList<String>(bodies);
    }

    // Each POST is answered only once the returned latch is counted down (or ten seconds passed).
    public CountDownLatch holdAnswers() {
        answers = new CountDownLatch(1);
        return answers;
    }

    public void stop() {
        server.stop(0);
    }
}
