package com.lannoren.appmakerstorenative.gadgets.stamp;

/**
 * Response of stamp/items.json; StampCreate is the response of stamp/create.json and
 * stamp/clear.json.
 */
public class StampResponse {

    /**
     * Response of stamp/create.json and stamp/clear.json.
     */
    public static class StampCreate {
    }
}
