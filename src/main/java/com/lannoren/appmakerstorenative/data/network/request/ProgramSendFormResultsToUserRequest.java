package com.lannoren.appmakerstorenative.data.network.request;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Emails the saved form of one step of a participation: to the address given, or to the
 * signed-in user's own when it is null.
 */
public class ProgramSendFormResultsToUserRequest extends BaseRetrofitRequest<Void> {

    private final long gadgetId;
    private final long participationId;
    private final long stepId;
    private final JsonObject body = new JsonObject();

    public ProgramSendFormResultsToUserRequest(Activity activity, long gadgetId, long participationId, long stepId, String email) {
        this.gadgetId = gadgetId;
        this.participationId = participationId;
        this.stepId = stepId;
        // A null email is still added, as a JSON null, so the "email" key is always in the body;
        // null then means the signed-in user's own address.
        body.addProperty("email", email);
    }

    @Override
    public Void loadDataFromNetwork() {
        return getService().sendProgramFormResultsToUser(gadgetId, participationId, stepId, body);
    }
}
