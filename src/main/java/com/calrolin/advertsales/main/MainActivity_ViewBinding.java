/*
 * Connects a MainActivity to the views of its layout with Butter Knife. The constructor looks up
 * each required view by id, stores it in the activity's fields, and routes clicks on six views to
 * the activity's click method. unbind undoes this by clearing the activity's fields and removing
 * the listeners, and it may run only once per binding.
 */
package com.calrolin.advertsales.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrolin.advertsales.R;
import com.calrolin.advertsales.widget.NoScrollViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private MainActivity target;

  /**
   * This and the five fields below hold the views that carry click listeners, kept only so unbind
   * can remove them.
   */
  private View rvChangeSystemView;

  private View llExitView;

  private View rlMessageView;

  private View rvSettingView;

  private View rvCenterView;

  private View rvClearCacheView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the activity's window
    // are found; the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the quoted field if the id is
    // missing or the view has another type, so a layout mismatch fails at bind time.
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_main_container, "field 'mViewPager'", NoScrollViewPager.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'mTvUserName'", TextView.class);
    target.mTvCellPhone = Utils.findRequiredViewAsType(source, R.id.tv_cell_phone, "field 'mTvCellPhone'", TextView.class);
    target.mTvRole = Utils.findRequiredViewAsType(source, R.id.tv_role_name, "field 'mTvRole'", TextView.class);
    target.mBtNavigate = Utils.findRequiredViewAsType(source, R.id.bn_navigate, "field 'mBtNavigate'", BottomNavigationView.class);
    // rv_change_system is both stored in a field and given a listener, so it is found once with
    // findRequiredView and then cast to RelativeLayout.
    view = Utils.findRequiredView(source, R.id.rv_change_system, "field 'mSelectDomainMenuItem' and method 'click'");
    target.mSelectDomainMenuItem = Utils.castView(view, R.id.rv_change_system, "field 'mSelectDomainMenuItem'", RelativeLayout.class);
    rvChangeSystemView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // fast double tap calls click once; every listener passes the tapped view so click can tell
    // them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    target.mTvMessageNum = Utils.findRequiredViewAsType(source, R.id.tv_message_num, "field 'mTvMessageNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_exit, "method 'click'");
    llExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_message, "method 'click'");
    rlMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rv_setting, "method 'click'");
    rvSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rv_center, "method 'click'");
    rvCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rv_clear_cache, "method 'click'");
    rvClearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so that a repeated call fails the null check above.
    this.target = null;

    target.drawer = null;
    target.mViewPager = null;
    target.mTvUserName = null;
    target.mTvCellPhone = null;
    target.mTvRole = null;
    target.mBtNavigate = null;
    target.mSelectDomainMenuItem = null;
    target.mTvMessageNum = null;

    // The anonymous listeners capture the activity, so removing them stops these views from
    // keeping it reachable.
    rvChangeSystemView.setOnClickListener(null);
    rvChangeSystemView = null;
    llExitView.setOnClickListener(null);
    llExitView = null;
    rlMessageView.setOnClickListener(null);
    rlMessageView = null;
    rvSettingView.setOnClickListener(null);
    rvSettingView = null;
    rvCenterView.setOnClickListener(null);
    rvCenterView = null;
    rvClearCacheView.setOnClickListener(null);
    rvClearCacheView = null;
  }
}
