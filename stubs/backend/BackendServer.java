/*
 * Stand-in for the app's backend (not the real service): a small HTTP server on 127.0.0.1 that
 * answers the API paths the app calls, from a JSON data file and its own in-memory state.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** The sample app that the start command and the tests use. */
    public static final String SAMPLE_DATA = "stubs/backend/sample-app.json";

    private static final String API = "/native/api/v17";
    private static final String APP = API + "/apps/YOUR_APP_UID";

    private final HttpServer server;
    private final JsonObject data;
    /** The app's users, their tokens, reset codes and captchas. */
    public final Users users;
    /** Push registrations received, in order. */
    public final List<JsonObject> pushRegistrations = new ArrayList<>();

    private BackendServer(JsonObject data) throws IOException {
        this.data = data;
        users = new Users(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 answering from the given data file. */
    public static BackendServer start(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            return new BackendServer(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The server's state; a change shows in the next answer. */
    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Response response;
        synchronized (data) {
            try {
                response = route(request);
            } catch (RuntimeException e) {
                response = error(500, "Server error: " + e);
            }
        }
        byte[] body = response.bytes != null ? response.bytes
                : response.body == null ? new byte[0] : response.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Response route(Request request) {
        String path = request.path;
        Matcher m;
        if (request.is("GET", APP + ".json")) {
            return ok(data.get("app"));
        }
        if (request.is("GET", APP + "/status.json")) {
            return data.has("status") ? ok(status()) : error(404, "App not found");
        }
        if (request.is("GET", APP + "/credentials.json")) {
            return ok(data.get("credentials"));
        }
        if (request.is("GET", APP + "/publish_datas/android.json")) {
            return ok(data.get("publish_data"));
        }
        if (request.is("GET", API + "/countries.json")) {
            return ok(data.get("countries"));
        }
        if (request.method.equals("GET") && (m = match(APP + "/gadgets/(\\d+)\\.json", path)) != null) {
            JsonObject gadget = gadget(Long.parseLong(m.group(1)));
            return gadget == null ? error(404, "Gadget not found") : ok(gadget);
        }
        if (request.method.equals("GET") && (m = match(APP + "/gadgets/(\\d+)/promo/datas\\.json", path)) != null) {
            JsonObject promo = data.getAsJsonObject("promo");
            JsonElement content = promo == null ? null : promo.get(m.group(1));
            return content == null ? error(404, "Promo not found") : ok(content);
        }
        if (path.startsWith(APP + "/end_users/") || path.startsWith("/api_captcha/")) {
            return users.route(request, url());
        }
        if (request.is("POST", "/pm_api/gcm_registration")) {
            JsonObject rpc = request.json().getAsJsonObject();
            pushRegistrations.add(rpc);
            JsonObject answer = new JsonObject();
            answer.add("id", rpc.get("id"));
            answer.addProperty("result", true);
            return ok(answer);
        }
        return error(404, "No such path: " + request.method + " " + path);
    }

    /** The status with one update entry for each gadget, from the gadget's own updated_at. */
    private JsonObject status() {
        JsonObject status = data.getAsJsonObject("status").deepCopy();
        JsonArray updates = new JsonArray();
        for (JsonElement element : gadgets()) {
            JsonObject gadget = element.getAsJsonObject();
            JsonObject update = new JsonObject();
            update.add("id", gadget.get("id"));
            update.add("updated_at", gadget.get("updated_at"));
            updates.add(update);
        }
        status.add("widget_updates", updates);
        return status;
    }

    private JsonArray gadgets() {
        return data.getAsJsonObject("app").getAsJsonArray("gadgets");
    }

    /** The gadget with this id, or null. */
    public JsonObject gadget(long id) {
        for (JsonElement element : gadgets()) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Response ok(JsonElement body) {
        return new Response(200, body);
    }

    static Response error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new Response(status, body);
    }

    static class Response {
        final int status;
        final JsonElement body;
        final byte[] bytes;
        final String type;

        Response(int status, JsonElement body) {
            this(status, body, null, "application/json; charset=utf-8");
        }

        Response(int status, JsonElement body, byte[] bytes, String type) {
            this.status = status;
            this.body = body;
            this.bytes = bytes;
            this.type = type;
        }
    }

    static class Request {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), query);
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }

        boolean is(String method, String path) {
            return this.method.equals(method) && this.path.equals(path);
        }

        JsonElement json() {
            return JsonParser.parseString(body);
        }

        static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
