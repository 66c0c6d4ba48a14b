/*
 * Stand-in for the Facebook SDK (com.facebook): the Graph API's response; the stand-in's requests
 * do not fail.
 */
package com.facebook;

public class GraphResponse {

    public FacebookRequestError getError() {
        // Always null here.
        return null;
    }
}
