/*
 * Fills in the dependencies of a ListFragment. It first sets the child-fragment injector that
 * DaggerFragment declares, then the fragment's ApiService, fetching each from its provider on
 * every injectMembers call.
 */
package com.calrolin.advertsales.main;

import android.support.v4.app.Fragment;

import com.calrolin.advertsales.app.api.ApiService;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerFragment_MembersInjector;

import javax.inject.Provider;

public final class ListFragment_MembersInjector implements MembersInjector<ListFragment> {
  private final Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider;

  private final Provider<ApiService> apiServiceProvider;

  public ListFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    this.childFragmentInjectorProvider = childFragmentInjectorProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ListFragment> create(
      Provider<DispatchingAndroidInjector<Fragment>> childFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    return new ListFragment_MembersInjector(childFragmentInjectorProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(ListFragment instance) {
    // The DaggerFragment superclass member is set before the subclass field.
    DaggerFragment_MembersInjector.injectChildFragmentInjector(
        instance, childFragmentInjectorProvider.get());
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * A static setter so the ApiService can be assigned alone, for example by generated component
   * code.
   */
  public static void injectApiService(ListFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
