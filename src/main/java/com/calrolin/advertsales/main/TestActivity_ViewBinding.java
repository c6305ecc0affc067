/*
 * Hooks the header image of a TestActivity to its onClicked method with a debounced listener, and
 * removes that listener in unbind, which may run only once.
 */
package com.calrolin.advertsales.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrolin.advertsales.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  private View ivHeaderView;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target) {
    // Searches the whole window from the decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_header, "method 'onClicked'");
    ivHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TestActivity target = this.target;
    // A null target means unbind already ran; the listener is then removed so the view no longer
    // holds the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ivHeaderView.setOnClickListener(null);
    ivHeaderView = null;
  }
}
