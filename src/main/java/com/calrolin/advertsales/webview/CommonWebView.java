/*
 * Extends the jsbridge WebView so its pages load through CommonBridgeWebViewClient. Page start is
 * only logged, while page finish is logged and then passed to every registered listener.
 */
package com.calrolin.advertsales.webview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.MediarrayBridgeWebView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CommonWebView extends MediarrayBridgeWebView {

    /**
     * Listeners are kept in insertion order, and duplicates stay, so a listener added twice runs
     * twice. No method here removes them.
     */
    private List<PageFinishedListener> mPageFinishedListenerList = new ArrayList<>();

    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    // 延迟 5 秒后通知页面显示 vConsole
    private void scheduleVConsoleShow(String metaContent) {

        // new Handler() binds to the calling thread's Looper, so this needs a thread with a
        // Looper, and the Runnable runs on that thread after 5000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String data = String.valueOf(true);
                Timber.v("setVConsoleShow start");

                // Calls the page's "setVConsoleShow" handler with "true" and logs whatever the
                // page replies.
                callHandler("setVConsoleShow", data,
                        response -> Timber.v("setVConsoleShow(" + data + ") return " + response));

                Timber.v("setVConsoleShow end");
            }
        }, 5000);

    }


    public void addPageFinishedListener(PageFinishedListener listener) {
        if (listener != null) {
            mPageFinishedListenerList.add(listener);
        }
    }

    @Override
    protected BridgeWebViewClient generateBridgeWebViewClient() {
        // Supplies the client used for this WebView. The finish callback walks
        // mPageFinishedListenerList at the moment each page finishes, so listeners added later
        // still receive later events.
        return new CommonBridgeWebViewClient(
                this,
                s -> {
                    Timber.v("start to load %s", s);
                    return null;
                },
                s -> {

                    Timber.v("finish loading %s", s);

                    for (PageFinishedListener l : mPageFinishedListenerList) {
                        l.on(s);
                    }

                    return null;
                });
    }

    public interface PageFinishedListener {
        void on(String url);
    }

}
