package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for JsBridge's BridgeHandler (com.github.lzyzsd.jsbridge, not served here): a native
 * handler that the page calls by name, answering through function.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
