/*
 * ButterKnife binding for CommonWebViewActivity: it fills the web view and title fields from the
 * view tree and routes clicks on the header icon to onClicked. unbind undoes both. A required view
 * missing from the layout makes Utils fail at bind time, naming the quoted field or method.
 */
package com.calrolin.advertsales.webview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.calrolin.advertsales.R;

public class CommonWebViewActivity_ViewBinding implements Unbinder {
  private CommonWebViewActivity target;

  /**
   * Kept so that unbind can detach the click listener, which holds the target.
   */
  private View ivHeaderView;

  @UiThread
  public CommonWebViewActivity_ViewBinding(CommonWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonWebViewActivity_ViewBinding(final CommonWebViewActivity target, View source) {
    this.target = target;

    View view;
    target.mBridgeWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mBridgeWebView'", BridgeWebView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_header, "method 'onClicked'");
    ivHeaderView = view;
    // After a click, DebouncingOnClickListener drops further clicks until its posted reset runs,
    // so a quick double tap calls onClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBridgeWebView = null;
    target.mTvTitle = null;

    // Removing the listener drops the icon's last reference back to the activity.
    ivHeaderView.setOnClickListener(null);
    ivHeaderView = null;
  }
}
