/*
 * Binds an EditActivity to its layout. The constructor looks up the required BridgeWebView into
 * mBridgeWebView and routes header-image taps to onClicked through a debouncing listener. unbind
 * undoes both. The one-argument constructor searches the window's decor view, so it needs the
 * content view to be set first.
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

public class EditActivity_ViewBinding implements Unbinder {
  private EditActivity target;

  /**
   * Header view kept so that unbind can detach the click listener it was given.
   */
  private View view2131230859;

  @UiThread
  public EditActivity_ViewBinding(EditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditActivity_ViewBinding(final EditActivity target, View source) {
    this.target = target;

    View view;
    target.mBridgeWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mBridgeWebView'", BridgeWebView.class);
    view = Utils.findRequiredView(source, R.id.iv_header, "method 'onClicked'");
    view2131230859 = view;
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
    EditActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBridgeWebView = null;

    view2131230859.setOnClickListener(null);
    view2131230859 = null;
  }
}
