/*
 * Registers the PhotoViewActivity subcomponent builder in the activity injector map, keyed by
 * ActivityKey(PhotoViewActivity.class). Dagger's Android injection finds the factory there by
 * class, even though the class lives in the utils package.
 */
package com.calrolin.advertsales.di;

import android.app.Activity;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.utils.PhotoViewActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityBindingModule_PhotoViewActivity.PhotoViewActivitySubcomponent.class)
public abstract class ActivityBindingModule_PhotoViewActivity {
  /**
   * The private constructor keeps this declaration-only module from being instantiated.
   */
  private ActivityBindingModule_PhotoViewActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(PhotoViewActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      PhotoViewActivitySubcomponent.Builder builder);

  /**
   * Each PhotoViewActivity injection gets its own subcomponent and therefore its own scoped
   * bindings.
   */
  @ActivityScoped
  @Subcomponent
  public interface PhotoViewActivitySubcomponent extends AndroidInjector<PhotoViewActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<PhotoViewActivity> {}
  }
}
