package com.lannoren.appmakerstorenative.data.entity.rpc;

import com.google.gson.annotations.SerializedName;

/**
 * Response of a JSON-RPC call (push registration); the app reads only its error.
 */
public class JsonRpcResponse {

    /**
     * Kept as Object so an error of any shape parses; null when the response has no error.
     */
    @SerializedName("error")
    private Object error;

    public Object getError() {
        return error;
    }
}
