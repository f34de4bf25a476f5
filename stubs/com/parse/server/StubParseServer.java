package com.parse.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the app's Parse backend (a Parse Server): a small HTTP server on 127.0.0.1,
 * JDK only, that answers the two calls the Parse Android SDK 1.13.1 makes here from a JSON
 * data file:
 * <ul>
 * <li>{@code GET <server>config} (ParseConfig.getInBackground) gets
 * {@code {"params":{...}}};</li>
 * <li>{@code POST <server>classes/<Class>} with {@code {"limit":"1000","_method":"GET"}}
 * (ParseQuery.findInBackground) gets {@code {"results":[...]}}, at most limit rows (100 when
 * the body names none).</li>
 * </ul>
 * The data file is {@code {"config":{key:value,...}, "classes":{"Class":[{row},...]}}}. A row
 * without objectId, createdAt or updatedAt gets one; a string "file:path" with a relative path
 * is made absolute against the data file's folder. Start it with
 * {@code java -cp <classes> com.parse.server.StubParseServer <port> <data file>}.
 */
public class StubParseServer implements HttpHandler {

    private final HttpServer server;
    private final Map<String, Object> config;
    private final Map<String, Object> classes;

    private StubParseServer(int port, File dataFile) throws IOException {
        Map<String, Object> data = map(Json.read(
                new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
        config = map(data.get("config"));
        classes = map(data.get("classes"));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = iso.format(new Date());
        File dir = dataFile.getAbsoluteFile().getParentFile();
        for (Map.Entry<String, Object> table : classes.entrySet()) {
            List<?> rows = (List<?>) table.getValue();
            for (int n = 0; n < rows.size(); n++) {
                Map<String, Object> row = map(rows.get(n));
                for (Map.Entry<String, Object> field : row.entrySet()) {
                    String value = String.valueOf(field.getValue());
                    if (value.startsWith("file:") && !value.startsWith("file:/")) {
                        field.setValue("file://" + new File(dir, value.substring(5)).getAbsolutePath());
                    }
                }
                row.putIfAbsent("objectId", table.getKey() + n);
                row.putIfAbsent("createdAt", now);
                row.putIfAbsent("updatedAt", now);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Serves dataFile on http://127.0.0.1:port/ (any path prefix, the app's is /parse/). */
    public static StubParseServer start(int port, File dataFile) throws IOException {
        return new StubParseServer(port, dataFile);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Parse stand-in on http://127.0.0.1:" + args[0] + "/parse/ serving " + args[1]);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        Map<String, Object> reply = new LinkedHashMap<>();
        if (path.endsWith("/config")) {
            reply.put("params", config);
        } else if (path.matches(".*/classes/[^/]+")) {
            String body = read(exchange.getRequestBody());
            Object limit = body.trim().isEmpty() ? null : map(Json.read(body)).get("limit");
            Object rows = classes.get(path.substring(path.lastIndexOf('/') + 1));
            List<?> results = rows == null ? Collections.emptyList() : (List<?>) rows;
            int count = limit == null ? 100 : Integer.parseInt(String.valueOf(limit));
            reply.put("results", results.subList(0, Math.min(count, results.size())));
        } else {
            status = 404;
            reply.put("code", 1);
            reply.put("error", "not served by the stand-in: " + path);
        }
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) value;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
