/*
 * Stand-in for the servers the app talks to (catalogue, setup wizard, identity API, widget API, SecLib's upload
 * server, Pollux). None of them is reached: this small HTTP server on 127.0.0.1 serves the files of a folder that
 * the test or run hands it, by request path, and records every request it receives. It computes nothing itself
 * and holds no documents of its own. A file "NAME.type" beside a served file sets its Content-Type; the lines
 * "Header-Name: value" of a file "NAME.headers" beside it are sent as further response headers (e.g. Set-Cookie).
 * A test may hand it the reader of request bodies that the server shares with the app (the wizard's cipher).
 */
package com.ixvoza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LocalServer {

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static final Pattern REQUEST_NAME = Pattern.compile("<hugo_request[^>]*\\stype=\"([^\"]+)\"");

    private final File root;
    private final List<Request> requests = new ArrayList<>();
    private HttpServer server;
    private int status;
    private volatile UnaryOperator<byte[]> reader = UnaryOperator.identity();

    public LocalServer(File root) {
        this.root = root;
    }

    public LocalServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The base URL, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes every later answer carry this status and no body; 0 goes back to serving the folder. */
    public synchronized void answerWith(int status) {
        this.status = status;
    }

    /**
     * Reads every later request body through this, as the server the app talks to reads it (the wizard's server
     * decrypts its requests); where it answers null, the body stays as sent.
     */
    public LocalServer readBodiesWith(UnaryOperator<byte[]> reader) {
        this.reader = reader;
        return this;
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * The file a path names. A folder stands for the file inside it that the request's name picks (the type of
     * the wizard's {@code <hugo_request>} body), where several requests share the path, else for "index".
     */
    private File fileFor(String path, String body) {
        File file = new File(root, path);
        if (!file.isDirectory()) {
            return file;
        }
        Matcher name = REQUEST_NAME.matcher(body);
        return name.find() && new File(file, name.group(1)).isFile() ? new File(file, name.group(1)) : new File(file, "index");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] raw = readAll(in);
        byte[] read = reader.apply(raw);
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                new String(read != null ? read : raw, StandardCharsets.UTF_8));
        int forced;
        synchronized (this) {
            requests.add(request);
            forced = status;
        }
        File file = fileFor(path, request.body);
        int code = forced != 0 ? forced : file.isFile() ? 200 : 404;
        byte[] body = code == 200 ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", contentType(file));
        File headers = new File(file.getPath() + ".headers");
        if (code == 200 && headers.isFile()) {
            for (String line : Files.readAllLines(headers.toPath(), StandardCharsets.UTF_8)) {
                if (line.indexOf(':') > 0) {
                    exchange.getResponseHeaders().add(line.substring(0, line.indexOf(':')).trim(),
                            line.substring(line.indexOf(':') + 1).trim());
                }
            }
        }
        // Each answer closes its connection, so a client never reuses one across a changed answerWith.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file "NAME.type" beside the served file gives its content type; else its name decides. */
    private static String contentType(File file) throws IOException {
        File type = new File(file.getPath() + ".type");
        if (type.isFile()) {
            return new String(Files.readAllBytes(type.toPath()), StandardCharsets.UTF_8).trim();
        }
        String name = file.getName();
        if (name.endsWith(".xml")) {
            return "text/xml; charset=utf-8";
        }
        return name.endsWith(".png") ? "image/png" : "application/json; charset=utf-8";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
