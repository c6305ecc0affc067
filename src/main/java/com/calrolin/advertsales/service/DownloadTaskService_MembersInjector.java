/*
 * Supplies DownloadTaskService with its ApiService: each injectMembers call takes one instance
 * from the provider and assigns it to the service's package-private field.
 */
package com.calrolin.advertsales.service;

import com.calrolin.advertsales.app.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadTaskService_MembersInjector implements MembersInjector<DownloadTaskService> {
  private final Provider<ApiService> apiServiceProvider;

  public DownloadTaskService_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<DownloadTaskService> create(Provider<ApiService> apiServiceProvider) {
    return new DownloadTaskService_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(DownloadTaskService instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  /**
   * Static so callers can set the field directly without a provider.
   */
  public static void injectApiService(DownloadTaskService instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
