/*
 * Part of the stand-in for the app's backend (not the real service): the take-away shop of a
 * gadget ("take_away_items" in its sample data: categories and products, with sizes, extras,
 * sales and stock) and each shopper's cart (by the X-User-Token header, or else by the
 * api_session_token that a guest's device sends), with its totals and tax ("take_away_tax"). Lists
 * come in pages of "take_away_per_page" items.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

public class TakeAway {

    private static final Pattern PATH = Pattern.compile(
            "/native/api/v17/apps/YOUR_APP_UID/gadgets/(\\d+)/take_away/(.+)");

    private final BackendServer server;
    /** Cart lines (OrderItem's keys) by gadget id and shopper. */
    public final Map<String, List<JsonObject>> carts = new LinkedHashMap<>();
    private final Map<String, String> cartCreated = new LinkedHashMap<>();

    TakeAway(BackendServer server) {
        this.server = server;
    }

    /** Answers a path under a gadget's take_away/. */
    Response route(Request request) {
        Matcher m = PATH.matcher(request.path);
        m.matches();
        long gadgetId = Long.parseLong(m.group(1));
        JsonObject gadget = server.gadget(gadgetId);
        if (gadget == null || !gadget.has("take_away_items")) {
            return BackendServer.error(404, "Gadget not found");
        }
        String action = request.method + " " + m.group(2);
        Matcher item = Pattern.compile("GET datas/(\\d+)/(next|prev)\\.json").matcher(action);
        if (item.matches()) {
            return next(gadget, Long.parseLong(item.group(1)), item.group(2).equals("next"));
        }
        if (action.equals("GET datas.json")) {
            return list(gadget, request.query);
        }
        Map<String, String> query = request.query;
        JsonObject body = request.body.isEmpty() ? new JsonObject() : request.json().getAsJsonObject();
        String session = query.containsKey("api_session_token") ? query.get("api_session_token") : string(body, "api_session_token");
        String token = request.headers.get("x-user-token");
        String cartKey = gadgetId + "/" + (token != null ? "user:" + token : "guest:" + session);
        List<JsonObject> cart = carts.computeIfAbsent(cartKey, key -> new ArrayList<>());
        cartCreated.putIfAbsent(cartKey, Instant.now().toString());
        if (action.equals("GET cart.json")) {
            return ok(order(gadget, cart, cartKey));
        }
        if (action.equals("POST cart/items.json")) {
            return add(gadget, cart, body);
        }
        Matcher remove = Pattern.compile("DELETE cart/products/(\\d+)/remove\\.json").matcher(action);
        if (remove.matches()) {
            return removeOne(gadget, cart, Long.parseLong(remove.group(1)));
        }
        Matcher line = Pattern.compile("DELETE cart/(products|sizes)/(\\d+)\\.json").matcher(action);
        if (line.matches()) {
            boolean size = line.group(1).equals("sizes");
            long id = Long.parseLong(line.group(2));
            if (!cart.removeIf(l -> l.has("size") == size && l.get("item_id").getAsLong() == id)) {
                return BackendServer.error(404, "Not in the cart");
            }
            return ok(new JsonObject());
        }
        return BackendServer.error(404, "No such path: " + request.method + " " + request.path);
    }

    /** One page of a category's items, or of the products whose name holds the search text. */
    private Response list(JsonObject gadget, Map<String, String> query) {
        String search = query.get("search[text]");
        long categoryId = query.containsKey("category_id") ? Long.parseLong(query.get("category_id")) : 0;
        boolean categoriesOnly = "categories".equals(query.get("load"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items(gadget)) {
            boolean category = bool(item, "is_category");
            boolean matches = search != null && "all".equals(query.get("scope"))
                    ? !category && item.get("name").getAsString().toLowerCase().contains(search.toLowerCase())
                    : item.get("parent_id").getAsLong() == categoryId;
            if (matches && (category || !categoriesOnly)) {
                found.add(item);
            }
        }
        int perPage = Integer.parseInt(query.getOrDefault("per_page", gadget.get("take_away_per_page").getAsString()));
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(found.size(), page * perPage); i++) {
            items.add(view(gadget, found.get(i)));
        }
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("total_pages_count", Math.max(1, (found.size() + perPage - 1) / perPage));
        wrapper.add("items", items);
        return ok(wrapper);
    }

    /** The product after (or before) this one in its category. */
    private Response next(JsonObject gadget, long id, boolean forward) {
        JsonObject product = product(gadget, id);
        if (product == null) {
            return BackendServer.error(404, "Product not found");
        }
        List<JsonObject> siblings = new ArrayList<>();
        for (JsonObject item : items(gadget)) {
            if (!bool(item, "is_category") && item.get("parent_id").equals(product.get("parent_id"))) {
                siblings.add(item);
            }
        }
        int index = siblings.indexOf(product) + (forward ? 1 : -1);
        if (index < 0 || index >= siblings.size()) {
            return BackendServer.error(404, forward ? "This is the last product" : "This is the first product");
        }
        return ok(view(gadget, siblings.get(index)));
    }

    /** Adds a quantity of a product or of its size, with extras, checking price, sizes, least quantity and stock. */
    Response add(JsonObject gadget, List<JsonObject> cart, JsonObject body) {
        JsonObject product = product(gadget, body.get("product_id").getAsLong());
        if (product == null) {
            return BackendServer.error(404, "Product not found");
        }
        int quantity = body.has("quantity") ? body.get("quantity").getAsInt() : 1;
        JsonObject size = null;
        if (body.has("size_id")) {
            for (JsonElement element : array(product, "priced_sizes")) {
                if (element.getAsJsonObject().get("id").getAsLong() == body.get("size_id").getAsLong()) {
                    size = element.getAsJsonObject();
                }
            }
            if (size == null) {
                return BackendServer.error(422, "No such size");
            }
        } else if (array(product, "priced_sizes").size() > 0) {
            return BackendServer.error(422, "Choose a size");
        }
        float price = (size != null ? size : product).get("price").getAsFloat();
        if (body.has("price")) {
            if (!bool(product, "is_custom_price")) {
                return BackendServer.error(422, "The price of this product is fixed");
            }
            price = body.get("price").getAsFloat();
        }
        if (price <= 0 && !bool(gadget.getAsJsonObject("settings"), "is_allow_purchase_with_zero_price")) {
            return BackendServer.error(422, "Zero price is not allowed");
        }
        long itemId = size != null ? size.get("id").getAsLong() : product.get("id").getAsLong();
        JsonObject line = line(cart, itemId, size != null);
        int lineQuantity = (line == null ? 0 : line.get("quantity").getAsInt()) + quantity;
        if (quantity < 1 || lineQuantity < (product.has("base_qty") ? product.get("base_qty").getAsInt() : 1)) {
            return BackendServer.error(422, "The minimum quantity of this product is " + product.get("base_qty"));
        }
        int remaining = product.get("remaining_quantity").getAsInt();
        if (!bool(product, "is_remaining_quantity_not_limited") && inCart(cart, product) + quantity > remaining) {
            return BackendServer.error(422, "Only " + remaining + " left");
        }
        if (line == null) {
            line = new JsonObject();
            line.addProperty("item_id", itemId);
            if (size != null) {
                line.add("size", size.deepCopy());
            }
            line.add("sub_products", new JsonArray());
            line.add("product", orderedProduct(gadget, product));
            cart.add(line);
        }
        line.addProperty("quantity", lineQuantity);
        line.addProperty("price", price);
        // The price before a sale of what was chosen: a size's or the buyer's own price, else the product's.
        line.add("initial_price", size != null || body.has("price") ? new JsonPrimitive(price)
                : product.has("initial_price") ? product.get("initial_price") : product.get("price"));
        if (body.has("sub_product_ids")) {
            for (JsonElement id : body.getAsJsonArray("sub_product_ids")) {
                JsonObject child = subProduct(product, id.getAsLong());
                if (child == null) {
                    return BackendServer.error(422, "No such extra: " + id);
                }
                addSubProduct(line, child, quantity);
            }
        }
        return ok(quantities(cart, product));
    }

    private static void addSubProduct(JsonObject line, JsonObject child, int quantity) {
        for (JsonElement element : line.getAsJsonArray("sub_products")) {
            JsonObject sub = element.getAsJsonObject();
            if (sub.get("item_id").equals(child.get("id"))) {
                sub.addProperty("quantity", sub.get("quantity").getAsInt() + quantity);
                return;
            }
        }
        JsonObject sub = new JsonObject();
        sub.add("item_id", child.get("id"));
        sub.addProperty("quantity", quantity);
        sub.add("price", child.get("price"));
        JsonObject info = new JsonObject();
        info.add("name", child.get("name"));
        sub.add("sub_product", info);
        line.getAsJsonArray("sub_products").add(sub);
    }

    /** Takes one of a product out: from its last line, all of that line when fewer than its least quantity stay. */
    private Response removeOne(JsonObject gadget, List<JsonObject> cart, long productId) {
        JsonObject product = product(gadget, productId);
        JsonObject line = null;
        for (JsonObject l : cart) {
            if (l.getAsJsonObject("product").get("id").getAsLong() == productId) {
                line = l;
            }
        }
        if (product == null || line == null) {
            return BackendServer.error(404, "Not in the cart");
        }
        int quantity = line.get("quantity").getAsInt() - 1;
        if (quantity < (product.has("base_qty") ? Math.max(1, product.get("base_qty").getAsInt()) : 1)) {
            cart.remove(line);
        } else {
            line.addProperty("quantity", quantity);
            for (JsonElement sub : line.getAsJsonArray("sub_products")) {
                JsonObject s = sub.getAsJsonObject();
                s.addProperty("quantity", Math.min(quantity, s.get("quantity").getAsInt()));
            }
        }
        return ok(quantities(cart, product));
    }

    /** The cart as a TakeAwayOrder: lines marked available while the stock covers them; total of those. */
    JsonObject order(JsonObject gadget, List<JsonObject> cart, String cartKey) {
        JsonObject order = new JsonObject();
        order.addProperty("id", new ArrayList<>(carts.keySet()).indexOf(cartKey) + 1);
        order.addProperty("status", "cart");
        order.addProperty("created_at", cartCreated.get(cartKey));
        JsonArray widgets = new JsonArray();
        widgets.add(gadget.get("id"));
        order.add("widgets", widgets);
        JsonObject tax = gadget.has("take_away_tax") ? gadget.getAsJsonObject("take_away_tax") : new JsonObject();
        order.addProperty("tax_percent", tax.has("percent") ? tax.get("percent").getAsFloat() : 0);
        order.addProperty("tax_is_included", bool(tax, "is_included"));
        order.add("tax_title", tax.get("title"));
        order.addProperty("delivery_price", 0);
        double total = 0;
        JsonArray items = new JsonArray();
        for (JsonObject line : cart) {
            JsonObject product = product(gadget, line.getAsJsonObject("product").get("id").getAsLong());
            boolean available = product != null && (bool(product, "is_remaining_quantity_not_limited")
                    || inCart(cart, product) <= product.get("remaining_quantity").getAsInt());
            JsonObject item = line.deepCopy();
            item.addProperty("available", available);
            items.add(item);
            if (available) {
                total += line.get("price").getAsDouble() * line.get("quantity").getAsInt();
                for (JsonElement sub : line.getAsJsonArray("sub_products")) {
                    total += sub.getAsJsonObject().get("price").getAsDouble() * sub.getAsJsonObject().get("quantity").getAsInt();
                }
            }
        }
        order.addProperty("total_price", Math.round(total * 100) / 100.0);
        order.add("items", items);
        return order;
    }

    /** How many of the product, and how many items in all, the cart holds. */
    private static JsonObject quantities(List<JsonObject> cart, JsonObject product) {
        JsonObject answer = new JsonObject();
        answer.addProperty("quantity", inCart(cart, product));
        int total = 0;
        for (JsonObject line : cart) {
            total += line.get("quantity").getAsInt();
        }
        answer.addProperty("total_quantity", total);
        return answer;
    }

    private static int inCart(List<JsonObject> cart, JsonObject product) {
        int quantity = 0;
        for (JsonObject line : cart) {
            if (line.getAsJsonObject("product").get("id").equals(product.get("id"))) {
                quantity += line.get("quantity").getAsInt();
            }
        }
        return quantity;
    }

    private static JsonObject line(List<JsonObject> cart, long itemId, boolean size) {
        for (JsonObject line : cart) {
            if (line.has("size") == size && line.get("item_id").getAsLong() == itemId) {
                return line;
            }
        }
        return null;
    }

    /** The product as an order line carries it. */
    private static JsonObject orderedProduct(JsonObject gadget, JsonObject product) {
        JsonObject ordered = new JsonObject();
        for (String key : new String[]{"id", "name", "quantity_in_pack", "is_show_packs_for_one", "barcode1", "barcode2"}) {
            if (product.has(key)) {
                ordered.add(key, product.get(key));
            }
        }
        ordered.add("added_widget_id", gadget.get("id"));
        if (product.has("photo")) {
            ordered.add("original_photo", product.getAsJsonObject("photo").get("original"));
        }
        return ordered;
    }

    /** An item as the app reads it: its category's name, its top category, its products count and its sale. */
    private JsonObject view(JsonObject gadget, JsonObject item) {
        JsonObject view = item.deepCopy();
        view.remove("parent_id");
        JsonObject parent = find(gadget, item.get("parent_id").getAsLong());
        if (parent != null) {
            view.add("category_name", parent.get("name"));
            JsonObject root = parent;
            while (root.get("parent_id").getAsLong() != 0) {
                root = find(gadget, root.get("parent_id").getAsLong());
            }
            JsonObject rootItem = new JsonObject();
            rootItem.add("id", root.get("id"));
            rootItem.add("name", root.get("name"));
            rootItem.addProperty("is_category", true);
            view.add("root_item", rootItem);
        }
        if (bool(item, "is_category")) {
            int count = 0;
            for (JsonObject other : items(gadget)) {
                count += !bool(other, "is_category") && other.get("parent_id").equals(item.get("id")) ? 1 : 0;
            }
            view.addProperty("products_count", count);
        } else if (item.has("initial_price") && item.get("initial_price").getAsFloat() > item.get("price").getAsFloat()) {
            float initial = item.get("initial_price").getAsFloat();
            view.addProperty("discount", Math.round((initial - item.get("price").getAsFloat()) / initial * 10000) / 100.0);
        }
        return view;
    }

    private static List<JsonObject> items(JsonObject gadget) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : gadget.getAsJsonArray("take_away_items")) {
            items.add(element.getAsJsonObject());
        }
        return items;
    }

    private static JsonObject find(JsonObject gadget, long id) {
        for (JsonObject item : items(gadget)) {
            if (item.get("id").getAsLong() == id) {
                return item;
            }
        }
        return null;
    }

    static JsonObject product(JsonObject gadget, long id) {
        JsonObject item = find(gadget, id);
        return item == null || bool(item, "is_category") ? null : item;
    }

    private static JsonObject subProduct(JsonObject product, long id) {
        for (JsonElement group : array(product, "subproducts")) {
            for (JsonElement child : group.getAsJsonObject().getAsJsonArray("children")) {
                if (child.getAsJsonObject().get("id").getAsLong() == id) {
                    return child.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean bool(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).getAsBoolean();
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static Response ok(JsonElement body) {
        return new Response(200, body);
    }
}
