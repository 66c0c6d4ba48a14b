package com.lannoren.appmakerstorenative.data.entity;

import java.util.ArrayList;

/**
 * One result of the app-wide search (datas_search.json).
 */
public class SearchItem {

    /**
     * The search response: a plain array of results.
     */
    public static class SearchItemsList extends ArrayList<SearchItem> {
    }
}
