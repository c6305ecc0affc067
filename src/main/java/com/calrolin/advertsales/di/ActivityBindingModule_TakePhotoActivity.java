/*
 * Each TakePhotoActivity to be injected gets a new subcomponent, made by the builder bound here
 * under its class and seeded with that activity; since no modules are listed, its fields are
 * filled from the parent component's bindings.
 */
package com.calrolin.advertsales.di;

import android.app.Activity;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.photo.TakePhotoActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Puts this builder into the activity injector map under TakePhotoActivity, so injecting that activity
 * finds its subcomponent.
 */
@Module(subcomponents = ActivityBindingModule_TakePhotoActivity.TakePhotoActivitySubcomponent.class)
public abstract class ActivityBindingModule_TakePhotoActivity {
  private ActivityBindingModule_TakePhotoActivity() {}

  /**
   * AndroidInjector.Builder implements AndroidInjector.Factory, so the builder itself is the map
   * value for this activity class.
   */
  @Binds
  @IntoMap
  @ActivityKey(TakePhotoActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      TakePhotoActivitySubcomponent.Builder builder);

  @ActivityScoped
  @Subcomponent
  public interface TakePhotoActivitySubcomponent extends AndroidInjector<TakePhotoActivity> {
    /**
     * The activity passed to the builder as seed instance is what this subcomponent injects.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<TakePhotoActivity> {}
  }
}
