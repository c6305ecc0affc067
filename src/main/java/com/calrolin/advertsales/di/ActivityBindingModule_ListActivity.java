/*
 * Registers the ListActivity subcomponent builder in the activity injector map under
 * ActivityKey(ListActivity.class). Dagger's Android injection looks it up there by class when
 * ListActivity asks to be injected.
 */
package com.calrolin.advertsales.di;

import android.app.Activity;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.main.ListActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = ActivityBindingModule_ListActivity.ListActivitySubcomponent.class)
public abstract class ActivityBindingModule_ListActivity {
  /**
   * The constructor is private because the module only holds abstract bindings.
   */
  private ActivityBindingModule_ListActivity() {}

  @Binds
  @IntoMap
  @ActivityKey(ListActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      ListActivitySubcomponent.Builder builder);

  /**
   * The subcomponent is built once per injected ListActivity, so its scoped objects belong to that
   * instance.
   */
  @ActivityScoped
  @Subcomponent
  public interface ListActivitySubcomponent extends AndroidInjector<ListActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ListActivity> {}
  }
}
