package com.obsavel.videoeditor;

import com.sun.net.httpserver.HttpServer;

import org.xvideo.videoeditor.database.ConfigServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The app's server for tests, on this machine: answers one path with a JSON text, and points
 * ConfigServer at itself until stop().
 */
public class TestServer {
    private final HttpServer server;
    /** The query of the last request. */
    public volatile String lastQuery;
    /** The body of the last request. */
    public volatile byte[] lastBody;
    /** The HTTP status of each answer. */
    public volatile int status = 200;

    public TestServer(String path, final String json) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext(path, exchange -> {
            lastQuery = exchange.getRequestURI().getQuery();
            lastBody = exchange.getRequestBody().readAllBytes();
            byte[] body = json.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ConfigServer.SERVER_URL = "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
