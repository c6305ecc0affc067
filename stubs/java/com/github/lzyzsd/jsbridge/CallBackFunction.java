package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for JsBridge's CallBackFunction (com.github.lzyzsd.jsbridge, not served here): receives the
 * answer to a bridge call.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
