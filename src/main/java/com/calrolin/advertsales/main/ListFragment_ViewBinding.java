/*
 * Binds views and click handling inside a ListFragment's root view. The constructor fills the web
 * view and keyword field and wires the header click, and unbind nulls them out again. There is no
 * window-based constructor, so the caller must pass the fragment's inflated view as source.
 */
package com.calrolin.advertsales.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.calrolin.advertsales.R;

public class ListFragment_ViewBinding implements Unbinder {
  private ListFragment target;

  private View ivHeaderView;

  @UiThread
  public ListFragment_ViewBinding(final ListFragment target, View source) {
    this.target = target;

    View view;
    // The web view id differs from the activity's, although both bind the field mBridgeWebView.
    target.mBridgeWebView = Utils.findRequiredViewAsType(source, R.id.webViewInFragment, "field 'mBridgeWebView'", BridgeWebView.class);
    target.mKeywordsEditText = Utils.findRequiredViewAsType(source, R.id.et_keywords, "field 'mKeywordsEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_header, "method 'onClicked'");
    ivHeaderView = view;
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
    ListFragment target = this.target;
    // A second unbind on the same binding throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBridgeWebView = null;
    target.mKeywordsEditText = null;

    // The header listener holds the fragment through the anonymous class, so it is cleared before
    // the view reference is dropped.
    ivHeaderView.setOnClickListener(null);
    ivHeaderView = null;
  }
}
