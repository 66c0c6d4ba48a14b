/*
 * Captures the gadget, participation and step ids plus a JSON body that the caller has already
 * built. loadDataFromNetwork hands all four to the service's saveProgramStep and returns the
 * FormResult it gets back.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.entity.program.FormResult;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Saves the form of one step of a participation.
 */
public class ProgramSaveStepRequest extends BaseRetrofitRequest<FormResult> {

    private final long gadgetId;
    private final long participationId;
    private final long stepId;
    /**
     * Kept by reference, not copied, so changes the caller makes to this same JsonObject before
     * the request runs are what get sent.
     */
    private final JsonObject body;

    public ProgramSaveStepRequest(long gadgetId, long participationId, long stepId, JsonObject body) {
        this.gadgetId = gadgetId;
        this.participationId = participationId;
        this.stepId = stepId;
        this.body = body;
    }

    @Override
    public FormResult loadDataFromNetwork() {
        return getService().saveProgramStep(gadgetId, participationId, stepId, body);
    }
}
