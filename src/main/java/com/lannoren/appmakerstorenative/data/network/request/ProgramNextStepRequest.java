package com.lannoren.appmakerstorenative.data.network.request;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Starts a program or moves the signed-in user on to its next step (the last step finishes it);
 * the access code may be null.
 */
public class ProgramNextStepRequest extends BaseRetrofitRequest<Participation> {

    private final long gadgetId;
    private final long programId;
    private final JsonObject body = new JsonObject();

    public ProgramNextStepRequest(Activity activity, long gadgetId, Program program, String code) {
        this.gadgetId = gadgetId;
        // Only the program's id is kept, so later changes to the Program object do not affect this
        // call.
        programId = program.id;
        // The code goes in the JSON body. A null code is still added, as a JSON null, so the key
        // is always present.
        body.addProperty("code", code);
    }

    @Override
    public Participation loadDataFromNetwork() {
        return getService().moveProgramToNextStep(gadgetId, programId, body);
    }
}
