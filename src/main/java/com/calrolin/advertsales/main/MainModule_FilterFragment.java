package com.calrolin.advertsales.main;

import android.support.v4.app.Fragment;

import com.calrolin.advertsales.annotation.FragmentScoped;
import com.calrolin.advertsales.main.media.FilterFragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

/**
 * This registers the FilterFragment subcomponent under its parent so its Builder can be bound below.
 */
@Module(
    subcomponents = MainModule_FilterFragment.FilterFragmentSubcomponent.class
)
public abstract class MainModule_FilterFragment {
  /**
   * Dagger only reads the annotations, so this module is never instantiated.
   */
  private MainModule_FilterFragment() {}

  /**
   * The map key is the exact fragment class. A subclass of FilterFragment needs its own entry to be
   * injected.
   */
  @Binds
  @IntoMap
  @FragmentKey(FilterFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(FilterFragmentSubcomponent.Builder builder);

  @FragmentScoped
  @Subcomponent
  public interface FilterFragmentSubcomponent extends AndroidInjector<FilterFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<FilterFragment> {}
  }
}
