/*
 * Part of the stand-in for the app's backend (not the real service): the take-away checkout. The
 * cart update (PUT cart.json) keeps the lines still ordered, with their quantities, and checks and
 * keeps the order's choices (delivery, drop-down options, discount, note, custom fields). Placing
 * the order (process: paid outside the app; request_invoice; purchase/points; purchase/stripe with
 * a card token) turns the signed-in user's cart into an order whose total it computes (lines,
 * discount, delivery, options, tax), taking the points from the user's point details; the cart is
 * then empty. Each user's orders by period, and a reorder that puts an order's products back into
 * the cart. Carts are TakeAway's.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

public class TakeAwayOrders {

    private static final Pattern PATH = Pattern.compile("/native/api/v17/apps/YOUR_APP_UID/(?:gadgets/(\\d+)/take_away/"
            + "(cart\\.json|cart/(process|request_invoice|purchase/points|purchase/stripe)\\.json|orders/(\\d+)/reorder\\.json)"
            + "|end_users/orders/period/(\\w+)\\.json)");
    private static final Map<String, Duration> PERIODS = Map.of("week", Duration.ofDays(7), "month", Duration.ofDays(30),
            "year", Duration.ofDays(365), "all", Duration.ofDays(36500));

    private final BackendServer server;
    /** The placed orders (TakeAwayOrder's keys), each with its owner's token under "owner". */
    public final List<JsonObject> orders = new ArrayList<>();
    /** The choices of each cart's last update. */
    private final Map<String, JsonObject> choices = new LinkedHashMap<>();

    TakeAwayOrders(BackendServer server) {
        this.server = server;
    }

    /** The checkout's paths (a cart is read through TakeAway). */
    boolean handles(Request request) {
        Matcher m = PATH.matcher(request.path);
        return m.matches() && !(request.method.equals("GET") && "cart.json".equals(m.group(2)));
    }

    Response route(Request request) {
        Matcher m = PATH.matcher(request.path);
        m.matches();
        String token = request.headers.get("x-user-token");
        JsonObject user = server.users.byToken(token);
        if (m.group(5) != null) {
            if (user == null) {
                return BackendServer.error(403, "Please log in");
            }
            return PERIODS.containsKey(m.group(5)) ? new Response(200, history(token, PERIODS.get(m.group(5))))
                    : BackendServer.error(422, "No such period");
        }
        long gadgetId = Long.parseLong(m.group(1));
        JsonObject gadget = server.gadget(gadgetId);
        if (gadget == null || !gadget.has("take_away_items")) {
            return BackendServer.error(404, "Gadget not found");
        }
        Map<String, String> form = new LinkedHashMap<>(request.query);
        if (request.method.equals("POST")) {
            Request.parseForm(request.body, form);
        }
        String cartKey = gadgetId + "/" + (token != null ? "user:" + token : "guest:" + form.get("api_session_token"));
        List<JsonObject> cart = server.takeAway.carts.computeIfAbsent(cartKey, key -> new ArrayList<>());
        if (m.group(2).equals("cart.json") && request.method.equals("PUT")) {
            return update(gadget, cart, cartKey, request.json().getAsJsonObject().getAsJsonObject("cart"));
        }
        if (user == null) {
            return BackendServer.error(403, "Please log in to place an order");
        }
        if (m.group(4) != null && request.method.equals("POST")) {
            return reorder(gadget, cart, cartKey, token, Long.parseLong(m.group(4)));
        }
        if (m.group(3) != null && request.method.equals("POST")) {
            String payment = m.group(3).equals("process") ? form.get("payment_solution")
                    : m.group(3).equals("request_invoice") ? "invoice" : m.group(3).substring("purchase/".length());
            return place(gadget, cart, cartKey, user, payment, form.get("stripe_token"));
        }
        return BackendServer.error(404, "No such path: " + request.method + " " + request.path);
    }

    /** Keeps the lines sent with their quantities, and the order's choices once they are complete. */
    private Response update(JsonObject gadget, List<JsonObject> cart, String cartKey, JsonObject body) {
        JsonObject settings = gadget.getAsJsonObject("settings");
        JsonObject quantities = object(body, "quantities");
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject line : cart) {
            JsonObject sent = object(quantities, line.has("size") ? "sizes" : "products");
            String id = line.get("item_id").getAsString();
            if (sent.has(id)) {
                if (sent.get(id).getAsInt() < 1) {
                    return BackendServer.error(422, "A quantity must be at least 1");
                }
                line.add("quantity", sent.get(id));
                for (JsonElement sub : line.getAsJsonArray("sub_products")) {
                    JsonObject subProduct = sub.getAsJsonObject();
                    JsonElement quantity = object(quantities, "sub_products").get(subProduct.get("item_id").getAsString());
                    if (quantity != null) {
                        subProduct.add("quantity", quantity);
                    }
                }
                kept.add(line);
            }
        }
        List<String> obligatory = new ArrayList<>();
        for (JsonElement value : array(object(settings, "settings_obligatory_fields"), "order")) {
            obligatory.add(value.getAsJsonObject().get("value").getAsString());
        }
        String deliveryType = string(body, "delivery_type");
        boolean delivery = "delivery".equals(deliveryType);
        if (obligatory.contains("delivery_type") && !flag(settings, "is_fixed_address") && !delivery && !"pick_up".equals(deliveryType)) {
            return BackendServer.error(422, "Please choose a delivery type");
        }
        if (delivery && string(object(body, "delivery_location"), "address") == null) {
            return BackendServer.error(422, "Please choose a delivery address");
        }
        if (body.has("discount_id") ? discount(gadget, body.get("discount_id").getAsLong()) == null : obligatory.contains("discount")) {
            return BackendServer.error(422, "Please choose a discount");
        }
        if (obligatory.contains("text") && string(body, "from_user") == null) {
            return BackendServer.error(422, "Please write the text of your order");
        }
        for (JsonElement element : array(settings, "take_away_drop_downs")) {
            JsonObject dropDown = element.getAsJsonObject();
            JsonElement chosen = object(body, "options").get(dropDown.get("id").getAsString());
            if (chosen == null ? flag(dropDown, "is_obligatory") && (delivery || !flag(dropDown, "is_delivery_related"))
                    : option(dropDown, chosen.getAsLong()) == null) {
                return BackendServer.error(422, "Please choose: " + dropDown.get("name").getAsString());
            }
        }
        for (JsonElement element : array(settings, "custom_order_fields")) {
            JsonObject field = element.getAsJsonObject();
            if (flag(field, "is_obligatory") && string(object(body, "custom_fields"), field.get("id").getAsString()) == null) {
                return BackendServer.error(422, "Please fill in: " + field.get("title").getAsString());
            }
        }
        cart.retainAll(kept);
        choices.put(cartKey, body);
        return new Response(204, null);
    }

    /** Turns the cart into an order paid by the payment method; answers an empty error body. */
    private Response place(JsonObject gadget, List<JsonObject> cart, String cartKey, JsonObject user, String payment, String stripeToken) {
        JsonObject settings = gadget.getAsJsonObject("settings");
        boolean offered = false;
        for (JsonElement solution : array(settings, "payment_solutions")) {
            offered |= solution.getAsJsonObject().get("value").getAsString().equals(payment);
        }
        if (!offered || List.of("paypal", "midtrans", "authorizenet").contains(payment)) {
            return BackendServer.error(422, "This payment method is not offered");
        }
        JsonObject choice = choices.get(cartKey);
        if (choice == null) {
            return BackendServer.error(422, "Please confirm the details of your order first");
        }
        JsonObject order = server.takeAway.order(gadget, cart, cartKey);
        JsonArray items = new JsonArray();
        Discount discount = new Discount(choice.has("discount_id") ? discount(gadget, choice.get("discount_id").getAsLong()) : null);
        double total = 0;
        for (JsonElement element : order.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("available").getAsBoolean()) {
                items.add(item);
                total += discount.apply(item);
            }
        }
        if (items.size() == 0) {
            return BackendServer.error(422, "Your cart is empty");
        }
        String deliveryType = string(choice, "delivery_type");
        float deliveryPrice = 0;
        for (JsonElement option : array(settings, "delivery_options")) {
            if ("delivery".equals(deliveryType) && option.getAsJsonObject().get("name").getAsString().equals("delivery")) {
                deliveryPrice = option.getAsJsonObject().get("price").getAsFloat();
            }
        }
        total += deliveryPrice;
        JsonArray customOptions = new JsonArray();
        for (JsonElement element : array(settings, "take_away_drop_downs")) {
            JsonObject dropDown = element.getAsJsonObject();
            JsonElement chosen = object(choice, "options").get(dropDown.get("id").getAsString());
            if (chosen != null) {
                JsonObject option = option(dropDown, chosen.getAsLong());
                JsonObject customOption = new JsonObject();
                customOption.addProperty("optionName", dropDown.get("name").getAsString() + ": " + option.get("option").getAsString());
                customOption.add("price", option.get("price"));
                customOptions.add(customOption);
                total += option.get("price").getAsDouble();
            }
        }
        if (!order.get("tax_is_included").getAsBoolean()) {
            total += total * order.get("tax_percent").getAsDouble() / 100;
        }
        total = Math.round(total * 100) / 100.0;
        if (payment.equals("points")) {
            JsonObject points = points(user, gadget.get("id").getAsLong());
            if (points == null || points.get("available").getAsInt() < total) {
                return BackendServer.error(422, "You don't have enough points");
            }
            int spent = (int) Math.ceil(total);
            points.addProperty("available", points.get("available").getAsInt() - spent);
            points.addProperty("spent", (points.has("spent") ? points.get("spent").getAsInt() : 0) + spent);
        }
        if (payment.equals("stripe") && (stripeToken == null || !stripeToken.startsWith("tok_"))) {
            return BackendServer.error(422, "Your card was declined");
        }
        JsonArray customFields = new JsonArray();
        for (JsonElement element : array(settings, "custom_order_fields")) {
            String value = string(object(choice, "custom_fields"), element.getAsJsonObject().get("id").getAsString());
            if (value != null) {
                JsonObject field = new JsonObject();
                field.add("title", element.getAsJsonObject().get("title"));
                field.addProperty("value", value);
                customFields.add(field);
            }
        }
        order.addProperty("id", orders.size() + 1);
        order.addProperty("status", payment.equals("points") || payment.equals("stripe") ? "paid"
                : payment.equals("invoice") ? "invoice_requested" : "new");
        order.addProperty("created_at", Instant.now().toString());
        order.addProperty("total_price", total);
        order.addProperty("delivery_price", deliveryPrice);
        order.addProperty("delivery_type", deliveryType);
        order.addProperty("payment_solution", payment);
        order.addProperty("text", string(choice, "from_user"));
        order.add("items", items);
        order.add("custom_fields", customFields);
        order.add("custom_options", customOptions);
        order.addProperty("owner", user.get("token").getAsString());
        orders.add(order);
        cart.clear();
        choices.remove(cartKey);
        return new Response(200, new JsonObject());
    }

    /** The user's orders of the last period, each product the shop no longer sells marked deleted. */
    private JsonObject history(String token, Duration period) {
        JsonArray found = new JsonArray();
        for (JsonObject order : orders) {
            if (order.get("owner").getAsString().equals(token)
                    && Instant.parse(order.get("created_at").getAsString()).isAfter(Instant.now().minus(period))) {
                JsonObject view = order.deepCopy();
                view.remove("owner");
                for (JsonElement item : view.getAsJsonArray("items")) {
                    JsonObject product = item.getAsJsonObject().getAsJsonObject("product");
                    JsonObject gadget = server.gadget(product.get("added_widget_id").getAsLong());
                    if (gadget == null || TakeAway.product(gadget, product.get("id").getAsLong()) == null) {
                        product.addProperty("deleted_at", order.get("created_at").getAsString());
                    }
                }
                found.add(view);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("orders", found);
        return answer;
    }

    /** Puts the order's products that the shop still sells back into the cart; answers the cart. */
    private Response reorder(JsonObject gadget, List<JsonObject> cart, String cartKey, String token, long orderId) {
        JsonObject order = null;
        for (JsonObject placed : orders) {
            if (placed.get("id").getAsLong() == orderId && placed.get("owner").getAsString().equals(token)) {
                order = placed;
            }
        }
        if (order == null) {
            return BackendServer.error(404, "Order not found");
        }
        for (JsonElement element : order.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject product = item.getAsJsonObject("product");
            JsonObject body = new JsonObject();
            body.add("product_id", product.get("id"));
            body.add("quantity", item.get("quantity"));
            if (item.has("size")) {
                body.add("size_id", item.getAsJsonObject("size").get("id"));
            }
            JsonArray subProducts = new JsonArray();
            for (JsonElement sub : item.getAsJsonArray("sub_products")) {
                subProducts.add(sub.getAsJsonObject().get("item_id"));
            }
            body.add("sub_product_ids", subProducts);
            JsonObject sold = TakeAway.product(gadget, product.get("id").getAsLong());
            if (sold != null && flag(sold, "is_custom_price")) {
                body.add("price", item.get("price"));
            }
            if (product.get("added_widget_id").equals(gadget.get("id")) && sold != null) {
                server.takeAway.add(gadget, cart, body);
            }
        }
        return new Response(200, server.takeAway.order(gadget, cart, cartKey));
    }

    /** The user's points at the shop, or else in the pool all shops share. */
    private static JsonObject points(JsonObject user, long gadgetId) {
        JsonObject shared = null;
        for (JsonElement element : array(user, "point_details")) {
            long id = element.getAsJsonObject().get("gadget_id").getAsLong();
            if (id == gadgetId) {
                return element.getAsJsonObject();
            }
            shared = id == 0 ? element.getAsJsonObject() : shared;
        }
        return shared;
    }

    /** The order's extra discount in percent, taken off each line but those of products excluded from it. */
    private static class Discount {
        private final double percent;

        Discount(JsonObject discount) {
            percent = discount == null ? 0 : discount.get("percent").getAsDouble();
        }

        /** The line's price with its sub-products', less the discount. */
        double apply(JsonObject item) {
            double total = item.get("price").getAsDouble() * item.get("quantity").getAsInt();
            for (JsonElement sub : item.getAsJsonArray("sub_products")) {
                total += sub.getAsJsonObject().get("price").getAsDouble() * sub.getAsJsonObject().get("quantity").getAsInt();
            }
            return flag(item.getAsJsonObject("product"), "is_disabled_invoice_discount") ? total : total * (1 - percent / 100);
        }
    }

    private static JsonObject discount(JsonObject gadget, long id) {
        for (JsonElement discount : array(gadget, "discounts")) {
            if (discount.getAsJsonObject().get("id").getAsLong() == id) {
                return discount.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject option(JsonObject dropDown, long id) {
        for (JsonElement option : array(dropDown, "options")) {
            if (option.getAsJsonObject().get("id").getAsLong() == id) {
                return option.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject object(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).isJsonObject() ? object.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray array(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean flag(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).getAsBoolean();
    }

    /** The value, or null when it is missing or blank. */
    private static String string(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() && !object.get(key).getAsString().trim().isEmpty()
                ? object.get(key).getAsString() : null;
    }
}
