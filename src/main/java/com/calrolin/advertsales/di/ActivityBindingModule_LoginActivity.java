/*
 * A LoginActivity being injected gets its own subcomponent, built through the builder bound here
 * by class, and its fields are filled from the parent component's bindings, since this
 * subcomponent lists no modules.
 */
package com.calrolin.advertsales.di;

import android.app.Activity;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.webview.LoginActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Puts this builder into the activity injector map under LoginActivity, so injecting that activity
 * finds its subcomponent.
 */
@Module(subcomponents = ActivityBindingModule_LoginActivity.LoginActivitySubcomponent.class)
public abstract class ActivityBindingModule_LoginActivity {
  /**
   * Every binding here is abstract, so Dagger only reads the annotations and the module is never
   * instantiated.
   */
  private ActivityBindingModule_LoginActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(LoginActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      LoginActivitySubcomponent.Builder builder);

  @ActivityScoped
  @Subcomponent
  public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
    /**
     * The builder takes the activity as its seed instance, so the activity itself can be injected
     * within its subcomponent.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LoginActivity> {}
  }
}
