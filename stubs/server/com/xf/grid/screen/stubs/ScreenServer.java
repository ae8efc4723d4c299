/*
 * Stand-in for the screen backend (not the app's code): a small HTTP server on loopback that
 * answers the routes the app calls from a data file, read again on each request, so that binding a
 * device, adding pictures or raising the version is an edit of that file. It serves the files
 * beside the data file under files/, and keeps the location and messages each device reports.
 */
package com.xf.grid.screen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScreenServer {
    private final HttpServer server;
    private final File data;
    private final Map<String, Map<String, String>> locations = new ConcurrentHashMap<>();
    private final Map<String, List<String>> messages = new ConcurrentHashMap<>();

    public ScreenServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last location the device reported (longitude, latitude, addr), or null. */
    public Map<String, String> location(String deviceId) {
        return locations.get(deviceId);
    }

    /** The messages the device reported, oldest first. */
    public List<String> messages(String deviceId) {
        return messages.getOrDefault(deviceId, new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JSONObject db = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
            switch (path) {
                case "api/public/screen/gallery":
                    gallery(exchange, db, params);
                    break;
                case "api/public/gps":
                    locations.put(String.valueOf(params.get("deviceId")), params);
                    reply(exchange, 100, "ok", new JSONObject());
                    break;
                case "api/public/version/2":
                    JSONObject version = new JSONObject(db.getJSONObject("version").toString());
                    version.put("downloadUrl", url() + "files/" + version.getString("downloadUrl"));
                    reply(exchange, 100, "ok", version);
                    break;
                case "api/public/device":
                    messages.computeIfAbsent(String.valueOf(params.get("uuid")), k -> new ArrayList<>()).add(params.get("crash"));
                    reply(exchange, 100, "ok", new JSONObject());
                    break;
                default:
                    File file = new File(data.getParentFile(), path.substring(path.indexOf('/') + 1));
                    if (path.startsWith("files/") && file.isFile()) {
                        send(exchange, 200, Files.readAllBytes(file.toPath()));
                    } else {
                        send(exchange, 404, new byte[0]);
                    }
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * 107 for a device the data file does not hold, 121 for one without pictures, else 100 with
     * that page (pageNum from 1) of its pictures.
     */
    private void gallery(HttpExchange exchange, JSONObject db, Map<String, String> params) throws Exception {
        JSONObject device = db.getJSONObject("devices").optJSONObject(String.valueOf(params.get("deviceId")));
        if (device == null) {
            reply(exchange, 107, "设备未绑定", null);
            return;
        }
        JSONArray pictures = device.optJSONArray("pictures");
        if (pictures == null || pictures.length() == 0) {
            reply(exchange, 121, device.optString("msg", "暂无图片"), null);
            return;
        }
        int size = Integer.parseInt(params.getOrDefault("pageSize", "100"));
        int from = (Math.max(Integer.parseInt(params.getOrDefault("pageNum", "1")), 1) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(from + size, pictures.length()); i++) {
            JSONObject picture = pictures.getJSONObject(i);
            JSONObject item = new JSONObject();
            item.put("hdPicUrl", url() + "files/" + picture.getString("picture"));
            item.put("bigPicUrl", url() + "files/" + picture.optString("bigPicture", picture.getString("picture")));
            item.put("width", picture.optInt("width"));
            item.put("height", picture.optInt("height"));
            item.put("advertise", picture.optBoolean("advertise"));
            item.putOpt("promotionUrl", picture.opt("promotionUrl"));
            page.put(item);
        }
        reply(exchange, 100, "ok", page);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String msg, Object data) throws Exception {
        JSONObject body = new JSONObject();
        body.put("status", status);
        body.put("msg", msg);
        body.putOpt("data", data);
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
