// Stand-in for the status server that the app shares statuses through (not available): a JDK
// HttpServer keeping its state in memory.
//   POST /register {"id"}
//   POST /status {"id","state","timestamp","audience"} (403 for an id that is not registered)
//   GET /states?id=X -> [{"id","state","timestamp"}] of every other user whose audience is
//   "everyone" or lists X.
// Start: StatusServer PORT
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StatusServer {
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> statuses = new ConcurrentHashMap<String, JSONObject>();

    public static HttpServer start(int port) throws IOException {
        StatusServer state = new StatusServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", state::handle);
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Status server on http://localhost:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String body = "{}";
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject in = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                String id = in.getString("id");
                if (path.equals("/register")) {
                    registered.add(id);
                } else if (path.equals("/status") && registered.contains(id)) {
                    statuses.put(id, in);
                } else {
                    code = path.equals("/status") ? 403 : 404;
                }
            } else if (path.equals("/states")) {
                String query = exchange.getRequestURI().getRawQuery();
                String id = URLDecoder.decode(query.substring(query.indexOf("id=") + 3), "UTF-8");
                JSONArray out = new JSONArray();
                for (JSONObject status : statuses.values()) {
                    String audience = status.optString("audience");
                    if (!status.getString("id").equals(id) && (audience.equals("everyone")
                            || Arrays.asList(audience.split(",")).contains(id))) {
                        out.put(new JSONObject().put("id", status.getString("id"))
                                .put("state", status.getString("state"))
                                .put("timestamp", status.getLong("timestamp")));
                    }
                }
                body = out.toString();
            } else {
                code = 404;
            }
        } catch (Exception e) {
            code = 400;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
