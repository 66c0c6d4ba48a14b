package com.lannoren.appmakerstorenative.data.network.request;

import android.app.Activity;

import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * The signed-in user's progress in a program (the user goes by the token sent with every call).
 */
public class ProgramParticipationRequest extends BaseRetrofitRequest<Participation> {

    private final long gadgetId;
    /**
     * A boxed Long, unlike gadgetId, so it may be null; it is passed on as is, with no default.
     */
    private final Long participationId;

    public ProgramParticipationRequest(Activity activity, long gadgetId, Long participationId) {
        this.gadgetId = gadgetId;
        this.participationId = participationId;
    }

    @Override
    public Participation loadDataFromNetwork() {
        return getService().getProgramParticipation(gadgetId, participationId);
    }
}
