package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * The programs of a program gadget: all of them, or only the signed-in user's own (with their
 * participation ids).
 */
public class ProgramListRequest extends BaseRetrofitRequest<Program.ProgramsList> {

    private final long gadgetId;
    private final boolean isUserPrograms;

    public ProgramListRequest(long gadgetId, boolean isUserPrograms) {
        this.gadgetId = gadgetId;
        this.isUserPrograms = isUserPrograms;
    }

    @Override
    public Program.ProgramsList loadDataFromNetwork() {
        // True asks for only the signed-in user's own programs, false for every program of the
        // gadget; both answer the same ProgramsList type.
        return isUserPrograms ? getService().getUserPrograms(gadgetId) : getService().getPrograms(gadgetId);
    }
}
