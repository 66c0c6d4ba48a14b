/*
 * Builds the body of one JSON-RPC call: the constructor fixes the method name, setId and setParams
 * fill in the rest, and Gson writes each field under its serialized name.
 */
package com.lannoren.appmakerstorenative.data.entity.rpc;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A JSON-RPC 2.0 call: {"jsonrpc": "2.0", "method": ..., "id": ..., "params": {...}}.
 */
public class JsonRpcRequest {

    @SerializedName("jsonrpc")
    private String jsonrpc = "2.0";
    @SerializedName("method")
    private String method;
    @SerializedName("id")
    private int id;
    /**
     * Stays null until setParams is called, and its values are strings only.
     */
    @SerializedName("params")
    private Map<String, String> params;

    public JsonRpcRequest(String method) {
        this.method = method;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
