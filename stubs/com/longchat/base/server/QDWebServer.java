// Stand-in for the organisation's web server (its portal pages, the online preview of documents and,
// for the media server that is not rebuilt, a meeting's audio room), on a free port of this machine;
// the login hands its address to the app as the web file server and the media server.
package com.longchat.base.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class QDWebServer {
    private static HttpServer http;

    /** The server's address on host, started on first use. */
    public static synchronized String start(String host) {
        if (http == null) {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                return "";
            }
            http.createContext("/wps/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    preview(exchange);
                }
            });
            http.createContext("/meeting/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    meeting(exchange);
                }
            });
            http.createContext("/portal/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    portal(exchange);
                }
            });
            http.start();
        }
        return "http://" + host + ":" + http.getAddress().getPort();
    }

    /**
     * Online preview, standing in for the document renderer: "/wps/ID" (a cloud file's id or a
     * stored file's) answers {"data":{"wpsUrl"}} naming the file's bytes at "/wps/files/STORED";
     * an unknown file is not found.
     */
    private static void preview(HttpExchange exchange) throws IOException {
        QDServer server = QDClient.getInstance().getServer();
        String id = exchange.getRequestURI().getPath().substring("/wps/".length());
        JsonObject cloud = server.find("cloudFiles", id);
        String stored = id.startsWith("files/") ? id.substring(6) : cloud != null ? QDServer.str(cloud, "file_id") : id;
        java.io.File file = server.stored(stored);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes;
        if (id.startsWith("files/")) {
            bytes = java.nio.file.Files.readAllBytes(file.toPath());
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("wpsUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/wps/files/" + stored);
            JsonObject out = new JsonObject();
            out.add("data", data);
            bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, bytes);
    }

    /**
     * A meeting's audio room, "/meeting/ID?role=..&name=..", as the media server would serve it: that
     * server is not rebuilt, so a plain page shows the meeting's subject and who joins.
     */
    private static void meeting(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/meeting/".length());
        JsonObject m = QDClient.getInstance().getServer().find("meetings", id);
        StringBuilder html = new StringBuilder("<html><body>");
        if (m != null) {
            html.append("<h1>").append(QDServer.str(m, "title")).append("</h1><ul>");
            html.append("<li>").append(QDServer.str(m.getAsJsonObject("creator"), "name")).append("</li>");
            for (JsonElement e : m.getAsJsonArray("users")) {
                html.append("<li>").append(QDServer.str(e.getAsJsonObject(), "name")).append("</li>");
            }
            html.append("</ul>");
        }
        byte[] bytes = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        send(exchange, m == null ? 404 : 200, bytes);
    }

    /**
     * A portal: asked by POST, it names its pages ({"data":[{"type","url"}]}: "index" for the
     * message tab, "work" for the workbench); a page, fetched by GET, lists the company's apps.
     */
    private static void portal(HttpExchange exchange) throws IOException {
        QDServer server = QDClient.getInstance().getServer();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/portal/";
        String body;
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonArray pages = new JsonArray();
            for (String type : new String[]{"index", "work"}) {
                JsonObject page = new JsonObject();
                page.addProperty("type", type);
                page.addProperty("url", base + type + ".html");
                pages.add(page);
            }
            JsonObject out = new JsonObject();
            out.add("data", pages);
            body = out.toString();
        } else {
            StringBuilder html = new StringBuilder("<html><body><ul>");
            for (JsonElement e : server.list("apps")) {
                html.append("<li>").append(QDServer.str(e.getAsJsonObject(), "name")).append("</li>");
            }
            body = html.append("</ul></body></html>").toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, bytes);
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
