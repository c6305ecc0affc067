/*
 * Loads the URL given through newIntent into a BridgeWebView and lets the page drive the screen
 * through an AbstractProxyWebView. Page calls set the header title, show or hide the back icon,
 * and close the activity. Tapping that icon also finishes the activity.
 */
package com.calrolin.advertsales.webview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.calrolin.advertsales.R;
import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity;

import java.io.File;

import javax.inject.Inject;

/**
 * Shows one web page with the common bridge: the page sets the title and the back button, and
 * "hide" closes the screen.
 */
public class CommonWebViewActivity extends AppBaseActivity {

    private static final String EXTRA_URL = "url";

    @Inject
    ApiService apiService;

    @BindView(R.id.webView)
    BridgeWebView mBridgeWebView;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    /**
     * This is the only way the URL is supplied, under the EXTRA_URL key that initView reads.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected int layoutRes() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        super.initView();

        // The default handler receives page messages that are sent without a handler name.
        mBridgeWebView.setDefaultHandler(new DefaultHandler());
        // No reference to the proxy is kept here; setContext hands it this activity.
        new AbstractProxyWebView(mBridgeWebView) {
            @Override
            protected void hideH5() {
                finish();
            }

            @Override
            protected void setTitle(String title) {
                mTvTitle.setText(title);
            }

            @Override
            protected void showBack(boolean show) {
                // The back icon is looked up on each call because ButterKnife binds it only for
                // clicks, not as a field.
                findViewById(R.id.iv_header).setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }.setContext(this);

        // The handlers are set up before loading, so the page's first calls can reach them. A
        // missing extra passes null to loadUrl.
        mBridgeWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    /**
     * ButterKnife wires this to the header icon; the view argument is unused.
     */
    @OnClick(R.id.iv_header)
    public void onClicked(View view) {
        finish();
    }

    /**
     * Progress of a file download, from start to the file or an error.
     */
    public interface DownloadListener {
        void onStart();

        void onProgress(int progress);

        void onFinish(File file);

        void onFailure(String message);
    }
}
