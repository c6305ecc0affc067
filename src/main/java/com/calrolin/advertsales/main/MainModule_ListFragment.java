/*
 * Declares the ListFragment injector subcomponent and places its builder in the fragment injector
 * factory map keyed by ListFragment.class. DispatchingAndroidInjector<Fragment> finds the builder
 * through that key and creates a new subcomponent for each ListFragment it injects.
 */
package com.calrolin.advertsales.main;

import android.support.v4.app.Fragment;

import com.calrolin.advertsales.annotation.FragmentScoped;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

@Module(
    subcomponents = MainModule_ListFragment.ListFragmentSubcomponent.class
)
public abstract class MainModule_ListFragment {
  private MainModule_ListFragment() {}

  @Binds
  @IntoMap
  @FragmentKey(ListFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(ListFragmentSubcomponent.Builder builder);

  @FragmentScoped
  @Subcomponent
  public interface ListFragmentSubcomponent extends AndroidInjector<ListFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ListFragment> {}
  }
}
