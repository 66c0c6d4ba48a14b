/*
 * Part of the stand-in for the app's backend (not the real service): the information gadget's
 * items. Team members (signed-in users with is_team_member) create items in a category, update
 * them (fields, tags, contacts, a picture sent as multipart) and delete them; anyone rates an
 * item, and a rating waits for moderation.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

public class Information {

    private static final Pattern ITEM_PATH = Pattern.compile("/(\\d+)(\\.json|/update\\.json|/picture\\.jpg|/ratings/create\\.json)");

    private final BackendServer server;
    /** Ratings sent, waiting for moderation: item_id, name, comment, rate, created_at. */
    public final List<JsonObject> pendingRatings = new ArrayList<>();
    /** Uploaded pictures by item id. */
    public final Map<Long, byte[]> pictures = new LinkedHashMap<>();

    Information(BackendServer server) {
        this.server = server;
    }

    Response route(Request request, long gadgetId, String rest, String serverUrl) {
        JsonObject gadget = server.gadget(gadgetId);
        if (gadget == null || !"information".equals(gadget.get("key").getAsString())) {
            return BackendServer.error(404, "Gadget not found");
        }
        JsonArray items = gadget.getAsJsonArray("information_items");
        Matcher m = ITEM_PATH.matcher(rest);
        JsonObject item = m.matches() ? find(items, Long.parseLong(m.group(1))) : null;
        String action = request.method + " " + (m.matches() ? m.group(2) : rest);
        if (!action.equals("POST .json") && item == null) {
            return BackendServer.error(404, "Item not found");
        }
        if (action.equals("GET /picture.jpg")) {
            byte[] picture = pictures.get(item.get("id").getAsLong());
            return picture == null ? BackendServer.error(404, "No picture") : new Response(200, null, picture, "image/jpeg");
        }
        JsonObject user = server.users.byToken(request.headers.get("x-user-token"));
        if (action.equals("POST /ratings/create.json")) {
            return rate(item, request.json().getAsJsonObject().getAsJsonObject("rating"), user);
        }
        if (user == null || !user.has("is_team_member") || !user.get("is_team_member").getAsBoolean()) {
            return BackendServer.error(403, "Only team members may change items");
        }
        switch (action) {
            case "POST .json":
                JsonObject data = request.json().getAsJsonObject().getAsJsonObject("widget_information_data");
                JsonObject category = find(items, data.has("category_id") ? data.get("category_id").getAsLong() : 0);
                if (category == null || !category.get("is_category").getAsBoolean()) {
                    return BackendServer.error(422, "Category not found");
                }
                JsonObject created = new JsonObject();
                created.addProperty("id", nextId(items));
                created.add("parent_id", category.get("id"));
                created.addProperty("is_category", false);
                created.add("contacts", new JsonArray());
                created.add("ratings", new JsonArray());
                items.add(created);
                Response invalid = update(created, request.json().getAsJsonObject(), items);
                if (invalid != null) {
                    items.remove(created);
                    return invalid;
                }
                return changed(gadget, 201, created);
            case "DELETE .json":
                items.remove(item);
                return changed(gadget, 200, item);
            case "POST /update.json":
                String type = request.headers.getOrDefault("content-type", "");
                if (type.startsWith("multipart/form-data")) {
                    byte[] picture = part(request.bytes, type.substring(type.indexOf("boundary=") + 9), "widget_information_data[photo]");
                    if (picture == null) {
                        return BackendServer.error(422, "No picture sent");
                    }
                    pictures.put(item.get("id").getAsLong(), picture);
                    item.addProperty("original_photo", serverUrl + request.path.replace("/update.json", "/picture.jpg"));
                    return changed(gadget, 200, item);
                }
                invalid = update(item, request.json().getAsJsonObject(), items);
                return invalid != null ? invalid : changed(gadget, 200, item);
            default:
                return BackendServer.error(404, "No such path: " + action);
        }
    }

    /** Sets the item's fields, tags and contacts from a create or update body; an error or null. */
    private static Response update(JsonObject item, JsonObject body, JsonArray items) {
        JsonObject data = body.getAsJsonObject("widget_information_data");
        if (!data.has("title") || data.get("title").getAsString().trim().isEmpty()) {
            return BackendServer.error(422, "Title can't be blank");
        }
        for (String field : new String[]{"title", "description", "address", "latitude", "longitude"}) {
            item.remove(field);
            if (data.has(field) && !data.get(field).isJsonNull()) {
                item.add(field, data.get(field));
            }
        }
        JsonArray tags = new JsonArray();
        for (String tag : data.has("tag_list") ? data.get("tag_list").getAsString().split(",") : new String[0]) {
            if (!tag.trim().isEmpty()) {
                JsonObject value = new JsonObject();
                value.addProperty("value", tag.trim());
                tags.add(value);
            }
        }
        item.add("tags", tags);
        JsonArray contacts = item.getAsJsonArray("contacts");
        if (body.has("remove_contacts")) {
            for (JsonElement id : body.getAsJsonArray("remove_contacts")) {
                JsonObject contact = find(contacts, id.getAsLong());
                if (contact != null) {
                    contacts.remove(contact);
                }
            }
        }
        if (data.has("contacts_attributes")) {
            for (JsonElement element : data.getAsJsonArray("contacts_attributes")) {
                JsonObject sent = element.getAsJsonObject();
                JsonObject contact = sent.has("id") ? find(contacts, sent.get("id").getAsLong()) : null;
                if (contact == null) {
                    contact = new JsonObject();
                    contact.addProperty("id", nextId(items));
                    contacts.add(contact);
                }
                for (String field : new String[]{"item_type", "label", "value"}) {
                    contact.add(field, sent.get(field));
                }
            }
        }
        return null;
    }

    private Response rate(JsonObject item, JsonObject sent, JsonObject user) {
        int rate = sent == null || !sent.has("rate") ? 0 : sent.get("rate").getAsInt();
        if (rate < 1 || rate > 5) {
            return BackendServer.error(422, "Rate must be from 1 to 5");
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("name", user != null && user.has("first_name") ? user.get("first_name").getAsString() : "Guest");
        rating.add("comment", sent.get("comment"));
        rating.addProperty("rate", rate);
        rating.addProperty("created_at", System.currentTimeMillis() / 1000);
        JsonObject pending = rating.deepCopy();
        pending.add("item_id", item.get("id"));
        pendingRatings.add(pending);
        return new Response(201, rating);
    }

    /** Bumps the gadget's update time, so the app fetches it again. */
    private static Response changed(JsonObject gadget, int status, JsonObject item) {
        gadget.addProperty("updated_at", gadget.get("updated_at").getAsLong() + 1);
        return new Response(status, item);
    }

    private static JsonObject find(JsonArray objects, long id) {
        for (JsonElement element : objects) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** One more than the highest id of the gadget's items and their contacts. */
    private static long nextId(JsonArray items) {
        long max = 0;
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            max = Math.max(max, item.get("id").getAsLong());
            for (JsonElement contact : item.has("contacts") ? item.getAsJsonArray("contacts") : new JsonArray()) {
                max = Math.max(max, contact.getAsJsonObject().get("id").getAsLong());
            }
        }
        return max + 1;
    }

    /** The content of the named part of a multipart body, or null. */
    private static byte[] part(byte[] body, String boundary, String name) {
        // ISO-8859-1 keeps each byte as one char, so the content's bytes come back unchanged.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"" + name + "\"")) {
                String content = part.substring(start + 4, part.lastIndexOf("\r\n"));
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
