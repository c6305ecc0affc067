/*
 * Keeps the three providers it is built with, and on each injectMembers call asks every provider
 * for a value and writes it into the activity's fields, the base-class fields first and
 * SearchActivity's own field last. One ApiService provider feeds both apiService fields.
 */
package com.calrolin.advertsales.search;

import android.support.v4.app.Fragment;

import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

/**
 * Supplies the fields of SearchActivity: the two fragment injectors declared on the Dagger
 * activity base class, the apiService of AppBaseActivity, and SearchActivity's own apiService.
 */
public final class SearchActivity_MembersInjector
    implements MembersInjector<SearchActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>>
      frameworkFragmentInjectorProvider;

  private final Provider<ApiService> apiServiceProvider;

  /**
   * Only stores the providers; nothing is fetched from them until injectMembers runs.
   */
  public SearchActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  /**
   * Same result as the constructor, with the arguments in the same order.
   */
  public static MembersInjector<SearchActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    return new SearchActivity_MembersInjector(
        supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(SearchActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
        instance, supportFragmentInjectorProvider.get());
    DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
        instance, frameworkFragmentInjectorProvider.get());
    // The field declared on AppBaseActivity is set through that class's own injector, since this
    // class cannot reach it directly.
    AppBaseActivity_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    // A second, separate get call, so the two apiService fields hold one object only if the
    // provider returns the same one each time.
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Direct write to a package-private field, which works because this class shares
   * SearchActivity's package.
   */
  public static void injectApiService(SearchActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
