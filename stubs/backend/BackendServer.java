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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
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
    /** Addresses subscribed to each email gadget, by gadget id. */
    public final Map<Long, Set<String>> emailSubscribers = new LinkedHashMap<>();
    /** Guest entries of events: id, gadget_id, event_id, uuid, email, message, status. */
    public final List<JsonObject> attendees = new ArrayList<>();
    /** The program gadget's participations and the results emailed. */
    public final Programs programs = new Programs(this);
    /** The information gadgets' changes, pictures and ratings. */
    public final Information information = new Information(this);
    /** The take-away shops' carts. */
    public final TakeAway takeAway = new TakeAway(this);
    /** The take-away checkout: orders and their history. */
    public final TakeAwayOrders takeAwayOrders = new TakeAwayOrders(this);

    private BackendServer(JsonObject data) throws IOException {
        this.data = data;
        users = new Users(data);
        server = serve(data, this::route);
    }

    /** Starts a server on a free port of 127.0.0.1 answering from the given data file. */
    public static BackendServer start(String dataFile) throws IOException {
        return new BackendServer(read(dataFile));
    }

    static JsonObject read(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** An HTTP server on a free port of 127.0.0.1 whose route answers each request, one at a time. */
    static HttpServer serve(JsonObject data, Function<Request, Response> route) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> handle(exchange, data, route));
        server.start();
        return server;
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

    private static void handle(HttpExchange exchange, JsonObject data, Function<Request, Response> route) throws IOException {
        Request request = new Request(exchange);
        Response response;
        synchronized (data) {
            try {
                response = route.apply(request);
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
        if (request.method.equals("POST") && (m = match(APP + "/gadgets/(\\d+)/email/datas\\.json", path)) != null) {
            return subscribe(Long.parseLong(m.group(1)), request.form().get("email_data[email]"));
        }
        if ((m = match(APP + "/gadgets/(\\d+)/events/(check_status\\.json|(\\d+)/attends\\.json|create|refuse\\.json)", path)) != null) {
            return events(request, Long.parseLong(m.group(1)), m.group(2), m.group(3));
        }
        if (match(APP + "/gadgets/\\d+/program/.+", path) != null) {
            return programs.route(request);
        }
        if ((m = match(APP + "/gadgets/(\\d+)/information(.*)", path)) != null) {
            return information.route(request, Long.parseLong(m.group(1)), m.group(2), url());
        }
        if (takeAwayOrders.handles(request)) {
            return takeAwayOrders.route(request);
        }
        if (path.matches(APP + "/gadgets/\\d+/take_away/.+")) {
            return takeAway.route(request);
        }
        if (request.is("GET", Forecasts.PATH)) {
            return Forecasts.tenDays(gadgets(), request);
        }
        if (path.startsWith(APP + "/end_users/") || path.startsWith("/api_captcha/") || path.matches(APP + "/gadgets/\\d+/guestlist.*")) {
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

    /** Adds the address to the email gadget's list; answers the new list item. */
    private Response subscribe(long gadgetId, String email) {
        JsonObject gadget = gadget(gadgetId);
        if (gadget == null || !"email".equals(gadget.get("key").getAsString())) {
            return error(404, "Gadget not found");
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(422, "Email is invalid");
        }
        Set<String> subscribers = emailSubscribers.computeIfAbsent(gadgetId, id -> new LinkedHashSet<>());
        if (!subscribers.add(email.toLowerCase())) {
            return error(422, "Email has already been taken");
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", subscribers.size());
        item.addProperty("email", email);
        return new Response(201, item);
    }

    /**
     * The events gadget's guest list. A device (uuid = its Android id) asks to attend an event
     * (approved at once when the event is auto-approve, else pending), sees its own entries, and
     * refuses one of them; the show-all list marks the asker's entries and counts the participants.
     */
    private Response events(Request request, long gadgetId, String action, String attendsEventId) {
        Map<String, String> form = new LinkedHashMap<>(request.query);
        Request.parseForm(request.body, form);
        String uuid = form.get("uuid");
        if (action.equals("refuse.json")) {
            JsonObject entry = null;
            for (JsonObject attendee : attendees) {
                if (attendee.get("gadget_id").getAsLong() == gadgetId
                        && String.valueOf(attendee.get("id")).equals(form.get("id"))) {
                    entry = attendee;
                }
            }
            if (entry == null) {
                return error(404, "Guest entry not found");
            }
            if (!entry.get("uuid").getAsString().equals(uuid)) {
                return error(403, "This guest entry is not yours");
            }
            entry.addProperty("status", "refused");
            return ok(guest(entry, uuid));
        }
        String eventId = attendsEventId != null ? attendsEventId : form.get("id");
        JsonObject event = null;
        JsonObject gadget = gadget(gadgetId);
        if (gadget != null && gadget.has("events_items")) {
            for (JsonElement item : gadget.getAsJsonArray("events_items")) {
                if (item.getAsJsonObject().get("id").getAsString().equals(eventId)) {
                    event = item.getAsJsonObject();
                }
            }
        }
        if (event == null) {
            return error(404, "Event not found");
        }
        if (uuid == null && !action.endsWith("attends.json")) {
            return error(422, "uuid is required");
        }
        JsonArray guests = new JsonArray();
        int participants = event.has("attends_count") ? event.get("attends_count").getAsInt() : 0;
        for (JsonObject attendee : attendees) {
            if (attendee.get("gadget_id").getAsLong() == gadgetId && attendee.get("event_id").getAsString().equals(eventId)) {
                boolean mine = attendee.get("uuid").getAsString().equals(uuid);
                if (action.equals("create") && mine && !attendee.get("status").getAsString().equals("refused")) {
                    return error(422, "You are already on the guest list of this event");
                }
                if (mine || attendsEventId != null) {
                    guests.add(guest(attendee, uuid));
                }
                participants += attendee.get("status").getAsString().equals("approved") ? 1 : 0;
            }
        }
        if (action.equals("create")) {
            String email = form.get("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return error(422, "Email is invalid");
            }
            JsonObject attendee = new JsonObject();
            attendee.addProperty("id", 1 + attendees.size());
            attendee.addProperty("gadget_id", gadgetId);
            attendee.addProperty("event_id", eventId);
            attendee.addProperty("uuid", uuid);
            attendee.addProperty("email", email);
            attendee.addProperty("message", form.get("message"));
            attendee.addProperty("status", event.has("is_auto_approve") && event.get("is_auto_approve").getAsBoolean()
                    ? "approved" : "pending");
            attendees.add(attendee);
            return new Response(201, null);
        }
        if (attendsEventId == null) {
            return ok(guests);
        }
        JsonObject all = new JsonObject();
        all.add("attends", guests);
        all.addProperty("participants", participants);
        return ok(all);
    }

    /** A guest entry as the app reads it. */
    private static JsonObject guest(JsonObject attendee, String uuid) {
        JsonObject guest = new JsonObject();
        guest.add("id", attendee.get("id"));
        guest.add("email", attendee.get("email"));
        guest.add("status", attendee.get("status"));
        guest.add("message", attendee.get("message"));
        guest.addProperty("is_i", attendee.get("uuid").getAsString().equals(uuid));
        guest.addProperty("is_invited", attendee.get("status").getAsString().equals("approved"));
        guest.add("photo", new JsonObject());
        return guest;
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
        final byte[] bytes;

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
                bytes = out.toByteArray();
                body = new String(bytes, StandardCharsets.UTF_8);
            }
        }

        boolean is(String method, String path) {
            return this.method.equals(method) && this.path.equals(path);
        }

        Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(body, form);
            return form;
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
