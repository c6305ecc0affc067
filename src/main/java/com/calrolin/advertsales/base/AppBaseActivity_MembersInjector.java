/*
 * Fills an AppBaseActivity's injected fields. injectMembers first sets the two fragment injectors
 * inherited from DaggerAppCompatActivity, then the ApiService, taking each value from its Provider
 * at injection time. create is a static factory that does the same as the constructor.
 */
package com.calrolin.advertsales.base;

import android.support.v4.app.Fragment;

import com.calrolin.advertsales.app.api.ApiService;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class AppBaseActivity_MembersInjector implements MembersInjector<AppBaseActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>>
      frameworkFragmentInjectorProvider;

  private final Provider<ApiService> apiServiceProvider;

  public AppBaseActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<AppBaseActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    return new AppBaseActivity_MembersInjector(
        supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, apiServiceProvider);
  }

  @Override
  public void injectMembers(AppBaseActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
        instance, supportFragmentInjectorProvider.get());
    DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
        instance, frameworkFragmentInjectorProvider.get());
    // Calls get on the provider once per injected instance.
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Writes the field directly, so that field must stay non-private and in this package.
   */
  public static void injectApiService(AppBaseActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
