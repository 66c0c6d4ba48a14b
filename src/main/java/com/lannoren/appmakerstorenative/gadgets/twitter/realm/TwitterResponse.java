package com.lannoren.appmakerstorenative.gadgets.twitter.realm;

import java.util.ArrayList;

/**
 * One tweet from the backend's Twitter proxy.
 */
public class TwitterResponse {

    /**
     * The proxy's response: a plain array of tweets.
     */
    public static class TwitterResponseList extends ArrayList<TwitterResponse> {
    }
}
