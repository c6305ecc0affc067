/*
 * Declares the subcomponent that injects an EmptyFragment and binds its builder into Dagger's map
 * of fragment injector factories under the key EmptyFragment.class. When an EmptyFragment asks to
 * be injected, DispatchingAndroidInjector<Fragment> looks up that key and uses the builder to
 * create a fresh subcomponent.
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
    subcomponents = MainModule_EmptyFragment.EmptyFragmentSubcomponent.class
)
public abstract class MainModule_EmptyFragment {
  private MainModule_EmptyFragment() {}

  @Binds
  @IntoMap
  @FragmentKey(EmptyFragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(EmptyFragmentSubcomponent.Builder builder);

  @FragmentScoped
  @Subcomponent
  public interface EmptyFragmentSubcomponent extends AndroidInjector<EmptyFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<EmptyFragment> {}
  }
}
