/*
 * Wraps rate and comment into a nested JSON object and posts it for one item of a gadget on the
 * spice thread. The server's InfoRating is returned, and nothing is stored locally.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.data.realm.InfoRating;

/**
 * Sends a rating of an information item: {"rating": {"rate", "comment"}}. It waits for moderation.
 */
public class InfoRatingRequest extends BaseRetrofitRequest<InfoRating> {

    private final long gadgetId;
    private final long itemId;
    private final int rate;
    private final String comment;

    public InfoRatingRequest(long gadgetId, long itemId, int rate, String comment) {
        this.gadgetId = gadgetId;
        this.itemId = itemId;
        this.rate = rate;
        this.comment = comment;
    }

    @Override
    public InfoRating loadDataFromNetwork() {
        JsonObject rating = new JsonObject();
        rating.addProperty("rate", rate);
        // For example, rate 4 with comment "Nice" gives {"rating":{"rate":4,"comment":"Nice"}}. A
        // null comment is sent as JSON null.
        rating.addProperty("comment", comment);
        JsonObject body = new JsonObject();
        body.add("rating", rating);
        return getService().createRating(gadgetId, itemId, body);
    }
}
