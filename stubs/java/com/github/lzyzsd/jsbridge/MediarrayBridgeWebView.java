package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's MediarrayBridgeWebView (not served here): a BridgeWebView whose client a
 * subclass supplies through generateBridgeWebViewClient(), called from the constructors.
 */
public class MediarrayBridgeWebView extends BridgeWebView {

    public MediarrayBridgeWebView(Context context) {
        super(context);
        setWebViewClient(generateBridgeWebViewClient());
    }

    public MediarrayBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(generateBridgeWebViewClient());
    }

    public MediarrayBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWebViewClient(generateBridgeWebViewClient());
    }

    /**
     * Called from the constructors, before a subclass's fields are set.
     */
    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this);
    }
}
