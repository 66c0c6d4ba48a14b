/*
 * Sends the access code with the gadget id on the spice thread and returns the server's Program.
 * Nothing is stored locally, so each run asks the server again.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * The program that an access code unlocks for the signed-in user.
 */
public class ProgramDetailsByCodeRequest extends BaseRetrofitRequest<Program> {

    private final long gadgetId;
    private final String code;

    public ProgramDetailsByCodeRequest(long gadgetId, String code) {
        this.gadgetId = gadgetId;
        this.code = code;
    }

    @Override
    public Program loadDataFromNetwork() {
        return getService().getProgramByCode(gadgetId, code);
    }
}
