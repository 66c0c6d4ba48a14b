package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrdersResponse;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * The signed-in user's orders of a period ("week", "month", "year" or "all").
 */
public class TakeAwayOrderHistoryRequest extends BaseRetrofitRequest<TakeAwayOrdersResponse> {

    /**
     * Passed on unchecked; it should be one of "week", "month", "year" or "all".
     */
    private final String period;

    public TakeAwayOrderHistoryRequest(String period) {
        this.period = period;
    }

    @Override
    public TakeAwayOrdersResponse loadDataFromNetwork() {
        return getService().getOrderHistory(period);
    }
}
