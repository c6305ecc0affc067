/*
 * Connects PhotoViewActivity's header view to onClicked and its photo view to onLongClicked, and
 * removes both listeners in unbind. The views are looked up under the given root view; the
 * one-argument constructor uses the window's decor view.
 */
package com.calrolin.advertsales.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrolin.advertsales.R;

public class PhotoViewActivity_ViewBinding implements Unbinder {
  private PhotoViewActivity target;

  private View ivHeaderView;

  private View photoView;

  @UiThread
  public PhotoViewActivity_ViewBinding(PhotoViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoViewActivity_ViewBinding(final PhotoViewActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, and the string names the
    // handler in that error.
    view = Utils.findRequiredView(source, R.id.iv_header, "method 'onClicked'");
    ivHeaderView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a burst of taps calls finish()
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_view, "method 'onLongClicked'");
    photoView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivHeaderView.setOnClickListener(null);
    ivHeaderView = null;
    photoView.setOnLongClickListener(null);
    photoView = null;
  }
}
