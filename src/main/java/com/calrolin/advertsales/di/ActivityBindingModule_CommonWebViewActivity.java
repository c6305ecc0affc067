/*
 * When the app's dispatching injector injects a CommonWebViewActivity, it looks up the factory
 * bound here by the activity's class, builds a new subcomponent seeded with that activity and
 * injects its members from it.
 */
package com.calrolin.advertsales.di;

import android.app.Activity;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.webview.CommonWebViewActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Puts this builder into the activity injector map under CommonWebViewActivity, so injecting that activity
 * finds its subcomponent.
 */
@Module(subcomponents = ActivityBindingModule_CommonWebViewActivity.CommonWebViewActivitySubcomponent.class)
public abstract class ActivityBindingModule_CommonWebViewActivity {
  private ActivityBindingModule_CommonWebViewActivity() {}

  /**
   * The builder can serve as the factory because AndroidInjector.Builder implements
   * AndroidInjector.Factory.
   */
  @Binds
  @IntoMap
  @ActivityKey(CommonWebViewActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      CommonWebViewActivitySubcomponent.Builder builder);

  /**
   * Each injection builds a fresh subcomponent, so any ActivityScoped binding lives once per
   * activity instance.
   */
  @ActivityScoped
  @Subcomponent
  public interface CommonWebViewActivitySubcomponent extends AndroidInjector<CommonWebViewActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<CommonWebViewActivity> {}
  }
}
