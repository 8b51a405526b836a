/*
 * Binds port 0 so the system picks a free port, which url() reads back. The handler runs on the
 * server's own thread, hence the volatile fields that test threads read. Tests set response before
 * making a request and stop the server themselves.
 */
package com.ralrevel.androidapp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

// The tests' own HTTP server on 127.0.0.1: answers `response` and keeps the last request's query and body
class LocalServer {
    final HttpServer server;
    volatile String response = "";
    volatile String query;
    volatile String body;

    LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            // The body is read even for GET, where it is empty, so body becomes an empty string
            // after a GET.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
            // An empty response passes length 0, which makes HttpServer use chunked encoding
            // rather than declare no body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/channels";
    }
}
