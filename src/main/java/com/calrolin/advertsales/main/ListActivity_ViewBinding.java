/*
 * Binds views and click handling from an activity's window to a ListActivity. The constructor
 * looks up the web view and the header image, and unbind releases both. unbind must run at most
 * once per binding.
 */
package com.calrolin.advertsales.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.calrolin.advertsales.R;

public class ListActivity_ViewBinding implements Unbinder {
  private ListActivity target;

  private View ivHeaderView;

  @UiThread
  public ListActivity_ViewBinding(ListActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListActivity_ViewBinding(final ListActivity target, View source) {
    this.target = target;

    View view;
    // The "Required" lookups fail at bind time if the id is missing or the view has the wrong
    // type. The quoted text names the target in that error.
    target.mBridgeWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mBridgeWebView'", BridgeWebView.class);
    view = Utils.findRequiredView(source, R.id.iv_header, "method 'onClicked'");
    ivHeaderView = view;
    // The debouncing listener drops clicks that arrive in rapid succession before forwarding one
    // to onClicked.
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
    ListActivity target = this.target;
    // A cleared target marks the binding as already released, so a second unbind fails loudly
    // instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBridgeWebView = null;

    // Removing the listener drops the anonymous class's reference to the activity before the view
    // reference is released.
    ivHeaderView.setOnClickListener(null);
    ivHeaderView = null;
  }
}
