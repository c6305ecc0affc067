/*
 * Injection of a SearchActivity finds the builder bound here by the activity's class, builds a
 * subcomponent seeded with that activity and injects it; the subcomponent adds no modules, so
 * every binding comes from the parent.
 */
package com.calrolin.advertsales.di;

import android.app.Activity;

import com.calrolin.advertsales.annotation.ActivityScoped;
import com.calrolin.advertsales.search.SearchActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Puts this builder into the activity injector map under SearchActivity, so injecting that activity
 * finds its subcomponent.
 */
@Module(subcomponents = ActivityBindingModule_SearchActivity.SearchActivitySubcomponent.class)
public abstract class ActivityBindingModule_SearchActivity {
  private ActivityBindingModule_SearchActivity() {}

  /**
   * Binding the builder as the factory works because AndroidInjector.Builder is itself an
   * AndroidInjector.Factory.
   */
  @Binds
  @IntoMap
  @ActivityKey(SearchActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      SearchActivitySubcomponent.Builder builder);

  @ActivityScoped
  @Subcomponent
  public interface SearchActivitySubcomponent extends AndroidInjector<SearchActivity> {
    /**
     * The seed instance is the SettingActivity's counterpart here, the SearchActivity being
     * injected.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<SearchActivity> {}
  }
}
