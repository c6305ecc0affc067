/*
 * Binds an EmptyFragment to a view tree that the caller supplies. The constructor finds the
 * required emptyText TextView into mEmptyText and routes header-image clicks to onClicked through
 * a debouncing listener. unbind clears the field, detaches the listener and drops its view
 * reference. Calling unbind a second time throws, because target is nulled on the first call.
 */
package com.calrolin.advertsales.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrolin.advertsales.R;

public class EmptyFragment_ViewBinding implements Unbinder {
  private EmptyFragment target;

  private View view2131230859;

  @UiThread
  public EmptyFragment_ViewBinding(final EmptyFragment target, View source) {
    this.target = target;

    View view;
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'mEmptyText'", TextView.class);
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
    EmptyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyText = null;

    view2131230859.setOnClickListener(null);
    view2131230859 = null;
  }
}
