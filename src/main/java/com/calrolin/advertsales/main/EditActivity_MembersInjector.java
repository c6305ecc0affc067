/*
 * Dagger members injector for EditActivity. It holds providers for the two fragment injectors and
 * for the API service. injectMembers fills the DaggerAppCompatActivity fields first, then the
 * apiService declared in AppBaseActivity, and last EditActivity's own apiService. Each field gets
 * its own provider get call.
 */
package com.calrolin.advertsales.main;

import android.support.v4.app.Fragment;

import com.calrolin.advertsales.app.api.ApiService;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class EditActivity_MembersInjector implements MembersInjector<EditActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;

  private final Provider<DispatchingAndroidInjector<android.app.Fragment>>
      frameworkFragmentInjectorProvider;

  private final Provider<ApiService> apiServiceProvider;

  public EditActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
    this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  /**
   * Factory that simply forwards the three providers to the constructor.
   */
  public static MembersInjector<EditActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
      Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider,
      Provider<ApiService> apiServiceProvider) {
    return new EditActivity_MembersInjector(
        supportFragmentInjectorProvider,
        frameworkFragmentInjectorProvider,
        apiServiceProvider);
  }

  @Override
  public void injectMembers(EditActivity instance) {
    dagger.android.support.DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
        instance, supportFragmentInjectorProvider.get());
    dagger.android.support.DaggerAppCompatActivity_MembersInjector
        .injectFrameworkFragmentInjector(instance, frameworkFragmentInjectorProvider.get());
    com.calrolin.advertsales.base.AppBaseActivity_MembersInjector.injectApiService(
        instance, apiServiceProvider.get());
    // The subclass field is filled after the base-class fields, with a separate get call from the
    // one used for AppBaseActivity.
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Assigns directly to the package-private field, which is possible because this class is in
   * EditActivity's package.
   */
  public static void injectApiService(EditActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
