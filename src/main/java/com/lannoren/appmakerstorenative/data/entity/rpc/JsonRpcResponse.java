package com.lannoren.appmakerstorenative.data.entity.rpc;

/**
 * Response of a JSON-RPC call (push registration); the app does not read it.
 */
public class JsonRpcResponse {
}
