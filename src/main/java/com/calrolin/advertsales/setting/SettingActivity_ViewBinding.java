/*
 * ButterKnife binding for SettingActivity: it finds the switch in the given view tree and assigns
 * it to the activity's field, and unbind clears that field. Each instance binds once in its
 * constructor and can be unbound only once.
 */
package com.calrolin.advertsales.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrolin.advertsales.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // With no explicit root, the view is searched for in the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.mSwUploadOnlyWifi = Utils.findRequiredViewAsType(source, R.id.sw_upload_only_wifi, "field 'mSwUploadOnlyWifi'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwUploadOnlyWifi = null;
  }
}
