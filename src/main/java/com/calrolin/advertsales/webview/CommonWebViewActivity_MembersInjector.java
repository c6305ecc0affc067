/*
 * Fills the injectable fields of a CommonWebViewActivity from three providers that are held from
 * construction on. injectMembers works from the superclass down: first the support and framework
 * fragment injectors that DaggerAppCompatActivity declares, then the ApiService that
 * AppBaseActivity declares, and last the activity's own apiService field. Each target gets its own
 * Provider.get() call, so the two ApiService fields hold the same object only if that provider
 * hands back a shared instance.
 */
package com.calrolin.advertsales.webview;

import android.support.v4.app.Fragment;

import com.calrolin.advertsales.app.api.ApiService;
import com.calrolin.advertsales.base.AppBaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class CommonWebViewActivity_MembersInjector
    implements MembersInjector<CommonWebViewActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>>
      frameworkFragmentInjectorProvider;

  private final Provider<ApiService> apiServiceProvider;

  public CommonWebViewActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  /**
   * Static factory that does the same as the constructor and returns the injector typed as the
   * MembersInjector interface.
   */
  public static MembersInjector<CommonWebViewActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    return new CommonWebViewActivity_MembersInjector(
        supportFragmentInjectorProvider, frameworkFragmentInjectorProvider, apiServiceProvider);
  }

  /**
   * instance must not be null. The providers are read here, not when the injector is built, so a
   * provider that fails throws during this call.
   */
  @Override
  public void injectMembers(CommonWebViewActivity instance) {
    DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
        instance, supportFragmentInjectorProvider.get());
    DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
        instance, frameworkFragmentInjectorProvider.get());
    AppBaseActivity_MembersInjector.injectApiService(instance, apiServiceProvider.get());
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Assigns the field directly, so apiService must be visible in this package. It can also be
   * called on its own to set the field with no provider.
   */
  public static void injectApiService(CommonWebViewActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
