/*
 * Stand-in for the ad-config server of the waterfall SDK (POST /api/ad/game/get/config), which
 * can't be had here. It answers each package's config from a JSON data file whose top-level keys
 * are package names, and 404 for a package the file doesn't hold. Point the app at it with the
 * system property adconfig.base_url.
 */
package adconfig;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class AdConfigServer {

    /**
     * Serves dataFile on 127.0.0.1 at a free port and returns the running server.
     */
    public static HttpServer start(String dataFile) throws IOException {
        final JSONObject configs;
        try {
            configs = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/ad/game/get/config", exchange -> {
            int status;
            String body;
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    status = 405;
                    body = "{\"error\":\"POST only\"}";
                } else {
                    JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    JSONObject config = configs.optJSONObject(request.optString("package_name"));
                    status = config == null ? 404 : 200;
                    body = config == null ? "{\"error\":\"unknown package\"}" : config.toString();
                }
            } catch (org.json.JSONException e) {
                status = 400;
                body = "{\"error\":\"bad request\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
