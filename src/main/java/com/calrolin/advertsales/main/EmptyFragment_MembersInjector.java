/*
 * Dagger members injector for EmptyFragment. create wraps a provider of the child-fragment
 * DispatchingAndroidInjector. Each injectMembers call takes a value from that provider and hands
 * it to DaggerFragment_MembersInjector, which sets the fragment's child injector. Nothing else on
 * EmptyFragment is injected here.
 */
package com.calrolin.advertsales.main;

import android.support.v4.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class EmptyFragment_MembersInjector implements MembersInjector<EmptyFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  public EmptyFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
  }

  public static MembersInjector<EmptyFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider) {
    return new EmptyFragment_MembersInjector(childFragmentInjectorProvider);
  }

  @Override
  public void injectMembers(EmptyFragment instance) {
    DaggerFragment_MembersInjector.injectChildFragmentInjector(instance, childFragmentInjectorProvider.get());
  }
}
