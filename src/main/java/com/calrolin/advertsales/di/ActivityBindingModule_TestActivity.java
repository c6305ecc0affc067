/*
 * Puts the TestActivity subcomponent builder into the activity injector map under
 * ActivityKey(TestActivity.class). Dagger's Android injection uses it when TestActivity requests
 * injection.
 */
package com.calrolin.advertsales.di;

import android.app.Activity;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.main.TestActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityBindingModule_TestActivity.TestActivitySubcomponent.class)
public abstract class ActivityBindingModule_TestActivity {
  /**
   * The private constructor prevents instantiation because only the abstract bindings are used.
   */
  private ActivityBindingModule_TestActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(TestActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      TestActivitySubcomponent.Builder builder);

  @ActivityScoped
  @Subcomponent
  public interface TestActivitySubcomponent extends AndroidInjector<TestActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<TestActivity> {}
  }
}
