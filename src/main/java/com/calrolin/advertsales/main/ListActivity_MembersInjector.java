/*
 * Fills in the dependencies of a ListActivity. The three providers are fixed at construction, and
 * a fresh value is fetched from them on each injectMembers call. Fields that the Dagger and
 * AppBaseActivity superclasses declare are set first, and ListActivity's own field is set last.
 */
package com.calrolin.advertsales.main;

import android.support.v4.app.Fragment;

import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class ListActivity_MembersInjector implements MembersInjector<ListActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>>
  frameworkFragmentInjectorProvider;

  private final Provider<ApiService> apiServiceProvider;

  public ListActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ListActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    return new ListActivity_MembersInjector(
        supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(ListActivity instance) {
    // Superclass members are injected before the subclass field, matching Dagger's base-first
    // order.
    DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
        instance, supportFragmentInjectorProvider.get());
    DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
        instance, frameworkFragmentInjectorProvider.get());
    // The base class's apiService field and ListActivity's own apiService field are separate
    // fields. Each is filled by its own get() call on the same provider.
    AppBaseActivity_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * A static entry point that lets the field be set without a full injectMembers pass.
   */
  public static void injectApiService(ListActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
