package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for JsBridge's DefaultHandler (com.github.lzyzsd.jsbridge, not served here): takes the
 * page's calls to names no handler is registered under, and answers them with no data.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        function.onCallBack(null);
    }
}
