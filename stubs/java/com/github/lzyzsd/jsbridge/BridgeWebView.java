package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge, not served here): a WebView whose
 * page calls native handlers by name and whose native code calls the page's handlers.
 * <p>
 * The pages are another program and no page script runs on this host, so the page side is played
 * through {@link #callFromPage}, and what native code sends to the page is kept: {@link
 * #getCallsToPage()} and {@link #getLoadedUrls()}. Robolectric's WebView loads nothing and, unless a
 * test turns on its page-load callbacks, tells the client of no page event; loadUrl therefore signals
 * the page's start and finish to the client itself (posted to the main thread), so leave those
 * Robolectric callbacks off or each load is signalled twice.
 */
public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private BridgeHandler mDefaultHandler = new DefaultHandler();
    private final List<CallToPage> mCallsToPage = new ArrayList<>();
    private final List<String> mLoadedUrls = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebViewClient mClient;

    public BridgeWebView(Context context) {
        super(context);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /**
     * A later registration of the same name replaces the earlier one.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    /**
     * Takes the page's calls to names no handler is registered under.
     */
    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    /**
     * Calls the page's handler of that name; it may come before the page has loaded. Kept, in order,
     * for {@link #getCallsToPage()}.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        mCallsToPage.add(new CallToPage(handlerName, data, callBack));
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        mClient = client;
    }

    @Override
    public void loadUrl(String url) {
        mLoadedUrls.add(url);
        super.loadUrl(url);
        mMainHandler.post(() -> {
            mClient.onPageStarted(this, url, null);
            mClient.onPageFinished(this, url);
        });
    }

    /**
     * The page side: calls the native handler registered under handlerName (else the default
     * handler) on the main thread with data, and hands its answer to answer, which may be null.
     */
    public void callFromPage(String handlerName, String data, CallBackFunction answer) {
        mMainHandler.post(() -> {
            BridgeHandler handler = mHandlers.get(handlerName);
            if (handler == null) {
                handler = mDefaultHandler;
            }
            handler.handler(data, answer != null ? answer : response -> {
            });
        });
    }

    /**
     * Every callHandler call native code made, in order, those made before the page loaded included.
     */
    public List<CallToPage> getCallsToPage() {
        return mCallsToPage;
    }

    /**
     * Every URL passed to loadUrl, in order.
     */
    public List<String> getLoadedUrls() {
        return mLoadedUrls;
    }

    /**
     * One callHandler call: the page's handler name, the data, and the callback native code passed
     * (so the page side can answer it).
     */
    public static class CallToPage {
        public final String handlerName;
        public final String data;
        public final CallBackFunction callback;

        public CallToPage(String handlerName, String data, CallBackFunction callback) {
            this.handlerName = handlerName;
            this.data = data;
            this.callback = callback;
        }
    }
}
