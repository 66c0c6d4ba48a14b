/*
 * Keeps the gadget id, program id and access code given at construction, then loadDataFromNetwork
 * fetches that one program through the service from the inherited getService() and returns it
 * unchanged.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * One program with its steps and their forms; the access code may be null.
 */
public class ProgramDetailsRequest extends BaseRetrofitRequest<Program> {

    private final long gadgetId;
    private final long programId;
    /**
     * Passed straight on to the service call, with no check made here.
     */
    private final String code;

    public ProgramDetailsRequest(long gadgetId, long programId, String code) {
        this.gadgetId = gadgetId;
        this.programId = programId;
        this.code = code;
    }

    @Override
    public Program loadDataFromNetwork() {
        return getService().getProgramDetails(gadgetId, programId, code);
    }
}
