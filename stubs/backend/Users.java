/*
 * Part of the stand-in for the app's backend (not the real service): the app's users in memory,
 * with sign-up, sign-in (login, email or phone with the password, or a linked social account), the
 * signed-in user (by the X-User-Token header), profile update, password change and reset, access
 * requests checked against a captcha, each user's delivery locations and points, and the events
 * that team members create or edit.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

public class Users {

    private static final String APP = "/native/api/v17/apps/YOUR_APP_UID";
    private static final String USERS = APP + "/end_users/";
    private static final Pattern EVENT = Pattern.compile(Pattern.quote(APP) + "/gadgets/(\\d+)/guestlist(?:/(\\d+))?\\.json");
    /** The profile fields a client may set, as LoginUser sends them. */
    private static final String[] FIELDS = {"login", "email", "first_name", "last_name", "phone", "zip", "city",
            "address", "contact_email", "birthdate", "female", "country_id"};

    private final JsonObject data;
    private final Random random = new Random();
    /** Users as the app reads them (RealmUser's keys) plus their "password". */
    public final List<JsonObject> all = new ArrayList<>();
    /** Reset codes sent, by the email or phone they were sent to. */
    public final Map<String, String> resetCodes = new LinkedHashMap<>();
    /** Captcha answers by key. */
    public final Map<String, String> captchas = new LinkedHashMap<>();
    /** Emails that asked for access with a right captcha answer. */
    public final List<String> accessRequests = new ArrayList<>();
    private long lastId;

    Users(JsonObject data) {
        this.data = data;
    }

    Response route(Request request, String serverUrl) {
        String path = request.path;
        if (request.is("GET", "/api_captcha/new.json")) {
            String key = UUID.randomUUID().toString();
            captchas.put(key, String.format("%04d", random.nextInt(10000)));
            JsonObject captcha = new JsonObject();
            captcha.addProperty("captcha_url", serverUrl + "/api_captcha/" + key + ".png");
            captcha.addProperty("captcha_key", key);
            return ok(captcha);
        }
        if (request.method.equals("GET") && path.startsWith("/api_captcha/") && path.endsWith(".png")) {
            String answer = captchas.get(path.substring("/api_captcha/".length(), path.length() - 4));
            return answer == null ? BackendServer.error(404, "No such captcha") : new Response(200, null, image(answer), "image/png");
        }
        JsonObject body = request.body.isEmpty() ? new JsonObject() : request.json().getAsJsonObject();
        Matcher event = EVENT.matcher(path);
        if (event.matches()) {
            return saveEvent(request, byToken(request.headers.get("x-user-token")), Long.parseLong(event.group(1)), event.group(2), body);
        }
        String action = path.substring(USERS.length());
        switch (request.method + " " + action) {
            case "POST signup.json":
                return signUp(body.getAsJsonObject("end_user"));
            case "POST signin.json":
                return signIn(body);
            case "POST forgot_password.json":
                return forgotPassword(body);
            case "POST reset_password.json":
                return resetPassword(body);
            case "POST request_access.json":
                String answer = captchas.remove(string(body, "captcha_key"));
                if (answer == null || !answer.equals(string(body, "captcha"))) {
                    return BackendServer.error(422, "The captcha answer is wrong");
                }
                accessRequests.add(string(body, "email"));
                return ok(new JsonObject());
            default:
        }
        JsonObject user = byToken(request.headers.get("x-user-token"));
        if (user == null) {
            return BackendServer.error(401, "Not signed in");
        }
        switch (request.method + " " + action) {
            case "GET me.json":
                return ok(view(user));
            case "PUT me/update.json":
                Response taken = checkTaken(body.getAsJsonObject("end_user"), user);
                if (taken != null) {
                    return taken;
                }
                copyFields(body.getAsJsonObject("end_user"), user);
                return ok(view(user));
            case "PUT me/change_password.json":
                JsonObject passwords = body.getAsJsonObject("password");
                if (!string(user, "password").equals(string(passwords, "current"))) {
                    return BackendServer.error(403, "The current password is wrong");
                }
                return setPassword(user, string(passwords, "new"));
            default:
        }
        if (action.equals("locations.json") || action.startsWith("locations/")) {
            return locations(request.method, user, action, body);
        }
        if (action.startsWith("authentications/link/") && request.method.equals("PUT")) {
            body.addProperty("provider", action.substring("authentications/link/".length(), action.length() - 5));
            user.getAsJsonArray("social_models_list").add(body);
            return ok(body);
        }
        if (action.startsWith("authentications/unlink/") && request.method.equals("DELETE")) {
            String provider = action.substring("authentications/unlink/".length(), action.length() - 5);
            JsonArray linked = user.getAsJsonArray("social_models_list");
            for (int i = linked.size() - 1; i >= 0; i--) {
                if (provider.equals(string(linked.get(i).getAsJsonObject(), "provider"))) {
                    linked.remove(i);
                }
            }
            JsonObject unlinked = new JsonObject();
            unlinked.addProperty("provider", provider);
            return ok(unlinked);
        }
        return BackendServer.error(404, "No such path: " + request.method + " " + path);
    }

    /** The user's delivery locations: listed, created (with a new id), replaced or deleted by id. */
    private Response locations(String method, JsonObject user, String action, JsonObject body) {
        if (!user.has("locations")) {
            user.add("locations", new JsonArray());
        }
        JsonArray locations = user.getAsJsonArray("locations");
        if (!method.equals("GET") && !method.equals("DELETE") && string(body, "address").isEmpty()) {
            return BackendServer.error(422, "The address is needed");
        }
        if (action.equals("locations.json")) {
            if (method.equals("POST")) {
                body.addProperty("id", ++lastId);
                locations.add(body);
                return ok(body);
            }
            return method.equals("GET") ? ok(locations) : BackendServer.error(405, "Not allowed");
        }
        long id = Long.parseLong(action.substring("locations/".length(), action.length() - 5));
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).getAsJsonObject().get("id").getAsLong() == id) {
                if (method.equals("DELETE")) {
                    return ok(locations.remove(i));
                }
                body.addProperty("id", id);
                locations.set(i, body);
                return ok(body);
            }
        }
        return BackendServer.error(404, "No location " + id);
    }

    /** A team member's new event (no id) or changed event of an events gadget. */
    private Response saveEvent(Request request, JsonObject user, long gadgetId, String eventId, JsonObject body) {
        if (user == null || !user.has("is_team_member") || !user.get("is_team_member").getAsBoolean()) {
            return BackendServer.error(403, "Only team members create or edit events");
        }
        JsonObject fields = body.getAsJsonObject("guestlist_data");
        if (fields == null || string(fields, "name").isEmpty()) {
            return BackendServer.error(422, "The event needs a name");
        }
        for (JsonElement element : data.getAsJsonObject("app").getAsJsonArray("gadgets")) {
            JsonObject gadget = element.getAsJsonObject();
            if (gadget.get("id").getAsLong() != gadgetId || !gadget.has("events_items")) {
                continue;
            }
            JsonObject event = null;
            if (eventId == null && request.method.equals("POST")) {
                event = new JsonObject();
                event.addProperty("id", gadgetId * 1000 + ++lastId);
                gadget.getAsJsonArray("events_items").add(event);
            }
            for (JsonElement item : gadget.getAsJsonArray("events_items")) {
                if (eventId != null && request.method.equals("PUT") && item.getAsJsonObject().get("id").getAsString().equals(eventId)) {
                    event = item.getAsJsonObject();
                }
            }
            if (event == null) {
                return BackendServer.error(404, "No event " + eventId);
            }
            for (String key : new String[]{"name", "start_at", "address", "description"}) {
                event.add(key, fields.get(key));
            }
            gadget.addProperty("updated_at", System.currentTimeMillis() / 1000);
            return ok(event);
        }
        return BackendServer.error(404, "No events gadget " + gadgetId);
    }

    private Response signUp(JsonObject endUser) {
        if (endUser == null || string(endUser, "password").length() < 6) {
            return BackendServer.error(422, "The password must have at least 6 characters");
        }
        if (!(endUser.has("privacy_policy_accepted") && endUser.get("privacy_policy_accepted").getAsBoolean())) {
            return BackendServer.error(422, "The privacy policy must be accepted");
        }
        if (string(endUser, "email").isEmpty() && string(endUser, "phone").isEmpty() && string(endUser, "login").isEmpty()) {
            return BackendServer.error(422, "An email, phone or login is needed");
        }
        Response taken = checkTaken(endUser, null);
        if (taken != null) {
            return taken;
        }
        JsonObject user = new JsonObject();
        user.addProperty("token", UUID.randomUUID().toString());
        user.addProperty("password", string(endUser, "password"));
        user.add("social_models_list", endUser.has("social_models_list") ? endUser.get("social_models_list") : new JsonArray());
        copyFields(endUser, user);
        all.add(user);
        return ok(view(user));
    }

    private Response signIn(JsonObject body) {
        JsonObject social = body.getAsJsonObject("social_model");
        for (JsonObject user : all) {
            if (social != null ? linked(user, social) : matches(user, string(body, "login"))
                    && string(user, "password").equals(string(body, "password"))) {
                return ok(view(user));
            }
        }
        return BackendServer.error(400, "Invalid login or password");
    }

    private Response forgotPassword(JsonObject body) {
        String value = string(body, "email").isEmpty() ? string(body, "phone") : string(body, "email");
        for (JsonObject user : all) {
            if (!value.isEmpty() && (value.equalsIgnoreCase(string(user, "email")) || value.equals(string(user, "phone")))) {
                resetCodes.put(value, String.format("%04d", random.nextInt(10000)));
                return ok(null);
            }
        }
        return BackendServer.error(404, "No user with " + value);
    }

    private Response resetPassword(JsonObject body) {
        String phone = string(body, "phone");
        String code = resetCodes.get(phone);
        if (code == null || !code.equals(string(body, "code"))) {
            return BackendServer.error(422, "The code is wrong");
        }
        for (JsonObject user : all) {
            if (phone.equals(string(user, "phone"))) {
                resetCodes.remove(phone);
                return setPassword(user, string(body, "password"));
            }
        }
        return BackendServer.error(404, "No user with " + phone);
    }

    private static Response setPassword(JsonObject user, String password) {
        if (password.length() < 6) {
            return BackendServer.error(422, "The password must have at least 6 characters");
        }
        user.addProperty("password", password);
        return ok(null);
    }

    /** A 422 when another user has the login, email or phone given. */
    private Response checkTaken(JsonObject endUser, JsonObject self) {
        for (String key : new String[]{"login", "email", "phone"}) {
            String value = string(endUser, key);
            for (JsonObject other : all) {
                if (other != self && !value.isEmpty() && value.equalsIgnoreCase(string(other, key))) {
                    return BackendServer.error(422, "The " + key + " " + value + " is already taken");
                }
            }
        }
        return null;
    }

    private void copyFields(JsonObject from, JsonObject user) {
        for (String key : FIELDS) {
            if (from.has(key)) {
                user.add(key, from.get(key));
            }
        }
        if (user.has("country_id")) {
            for (JsonElement country : data.getAsJsonObject("countries").getAsJsonArray("countries")) {
                if (country.getAsJsonObject().get("id").getAsLong() == user.get("country_id").getAsLong()) {
                    user.add("country_name", country.getAsJsonObject().get("name"));
                }
            }
        }
        if (from.has("custom_fields") && from.get("custom_fields").isJsonObject()) {
            JsonArray fields = new JsonArray();
            for (JsonElement field : data.getAsJsonObject("status").getAsJsonArray("custom_fields")) {
                JsonElement value = from.getAsJsonObject("custom_fields").get(field.getAsJsonObject().get("id").getAsString());
                if (value != null) {
                    JsonObject custom = new JsonObject();
                    custom.add("id", field.getAsJsonObject().get("id"));
                    custom.add("title", field.getAsJsonObject().get("title"));
                    custom.add("value", value);
                    fields.add(custom);
                }
            }
            user.add("custom_fields", fields);
        }
    }

    private static boolean matches(JsonObject user, String login) {
        return !login.isEmpty() && (login.equalsIgnoreCase(string(user, "login"))
                || login.equalsIgnoreCase(string(user, "email")) || login.equals(string(user, "phone")));
    }

    private static boolean linked(JsonObject user, JsonObject social) {
        for (JsonElement element : user.getAsJsonArray("social_models_list")) {
            JsonObject model = element.getAsJsonObject();
            if (string(model, "provider").equals(string(social, "provider")) && string(model, "uid").equals(string(social, "uid"))) {
                return true;
            }
        }
        return false;
    }

    /** The signed-in user with this token, or null. */
    public JsonObject byToken(String token) {
        for (JsonObject user : all) {
            if (token != null && token.equals(string(user, "token"))) {
                return user;
            }
        }
        return null;
    }

    /** The user as the app gets it: without its password and locations, with their counts. */
    private static JsonObject view(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        JsonElement locations = view.remove("locations");
        view.addProperty("locations_count", locations == null ? 0 : locations.getAsJsonArray().size());
        int points = 0;
        for (JsonElement details : view.has("point_details") ? view.getAsJsonArray("point_details") : new JsonArray()) {
            points += details.getAsJsonObject().get("available").getAsInt();
        }
        view.addProperty("total_points", points);
        return view;
    }

    private static String string(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).isJsonNull() ? "" : object.get(key).getAsString();
    }

    private static Response ok(JsonElement body) {
        return new Response(200, body);
    }

    /** The captcha's answer drawn on a small PNG. */
    private static byte[] image(String answer) {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 120, 40);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        graphics.drawString(answer, 20, 30);
        graphics.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
