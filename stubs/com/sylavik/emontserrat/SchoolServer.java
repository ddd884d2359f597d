/*
 * Stand-in for the school server (www.schoolapp.example), for the tests and the start: a small
 * com.sun.net.httpserver server on 127.0.0.1 that the app reaches through the JVM's HTTP proxy setting.
 * It records each register.php POST and answers comunicats.php, agenda.php and missatges.php for a
 * registered phone from the rows of a plain text data file: a row a line, tab-separated, the list
 * (comunicats, agenda or missatges), the phone, then the row's fields as key=value.
 */
package com.sylavik.emontserrat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchoolServer {

    /** The register.php posts, by phone: nom, telefon, regId, codi, usu_pk. */
    public final Map<String, Map<String, String>> registered = new ConcurrentHashMap<>();

    private final List<String[]> rows = new ArrayList<>();
    private final HttpServer server;

    /** Serves the rows of the data file (none when it is null) on a free loopback port. */
    public SchoolServer(Path data) throws IOException {
        if (data != null) {
            for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                if (!line.isBlank()) {
                    rows.add(line.split("\t"));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points the JVM's HTTP proxy at this server, so that the app's URLs reach it unchanged. */
    public void proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body = "";
        if (path.equals("/app_escoles/register.php") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (form.get("telefon") == null) {
                status = 400;
            } else {
                registered.put(form.get("telefon"), form);
            }
        } else if (path.matches("/app_school/(comunicats|agenda|missatges)\\.php")) {
            String list = path.substring("/app_school/".length(), path.length() - ".php".length());
            String tel = form(exchange.getRequestURI().getRawQuery()).get("tel");
            StringBuilder xml = new StringBuilder("<items>");
            for (String[] row : rows) {
                if (row[0].equals(list) && row[1].equals(tel) && registered.containsKey(tel)) {
                    xml.append("<item>");
                    for (int i = 2; i < row.length; i++) {
                        String[] field = row[i].split("=", 2);
                        xml.append('<').append(field[0]).append('>')
                                .append(field[1].replace("&", "&amp;").replace("<", "&lt;"))
                                .append("</").append(field[0]).append('>');
                    }
                    xml.append("</item>");
                }
            }
            body = xml.append("</items>").toString();
        } else {
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }
}
