package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

/**
 * Stand-in for JsBridge's BridgeWebViewClient (com.github.lzyzsd.jsbridge, not served here). The real
 * client injects the bridge script and flushes queued calls when a page finishes; here no page script
 * runs and BridgeWebView keeps each call to the page as it is made, so its page events need no work.
 */
public class BridgeWebViewClient extends WebViewClient {

    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
