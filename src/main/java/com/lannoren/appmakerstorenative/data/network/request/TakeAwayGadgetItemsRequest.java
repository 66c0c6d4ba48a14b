package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayGadgetItemWrapper;

/**
 * One page of a take-away category's items (0: the shop's first level), or of the products that
 * match a search in all categories; load "categories" keeps categories only.
 */
public class TakeAwayGadgetItemsRequest extends BaseRetrofitRequest<TakeAwayGadgetItemWrapper> {

    private final long gadgetId;
    private final long categoryId;
    private final int page;
    private final String searchText;
    private final String load;

    public TakeAwayGadgetItemsRequest(long gadgetId, long categoryId, int page, String searchText, String load) {
        this.gadgetId = gadgetId;
        this.categoryId = categoryId;
        this.page = page;
        this.searchText = searchText;
        this.load = load;
    }

    @Override
    public TakeAwayGadgetItemWrapper loadDataFromNetwork() {
        // The fourth argument is always null. A search text widens the scope to "all" categories;
        // without one the scope is null and categoryId picks the category.
        return getService().getTakeAwayGadgetItems(gadgetId, categoryId, page, null, searchText,
                searchText == null ? null : "all", load);
    }
}
