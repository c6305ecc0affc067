/*
 * Binds the EditActivity subcomponent builder into the activity injector map under
 * ActivityKey(EditActivity.class). When EditActivity requests injection, Dagger's Android
 * injection looks it up there by class.
 */
package com.calrolin.advertsales.di;

import android.app.Activity;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.main.EditActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityBindingModule_EditActivity.EditActivitySubcomponent.class)
public abstract class ActivityBindingModule_EditActivity {
  /**
   * The private constructor blocks instantiation; Dagger uses only the abstract declarations.
   */
  private ActivityBindingModule_EditActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(EditActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      EditActivitySubcomponent.Builder builder);

  /**
   * A new subcomponent is created per injected activity, so its scoped bindings are per activity.
   */
  @ActivityScoped
  @Subcomponent
  public interface EditActivitySubcomponent extends AndroidInjector<EditActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<EditActivity> {}
  }
}
