/*
 * Dagger members injector for UploadTaskService: create wraps a Provider, and injectMembers takes
 * one ApiService from it and assigns the service's package-private apiService field.
 */
package com.calrolin.advertsales.service;

import com.calrolin.advertsales.app.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadTaskService_MembersInjector implements MembersInjector<UploadTaskService> {
  private final Provider<ApiService> apiServiceProvider;

  public UploadTaskService_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<UploadTaskService> create(
      Provider<ApiService> apiServiceProvider) {
    return new UploadTaskService_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(UploadTaskService instance) {
    // Asks the provider on each injection; whether that yields a new instance depends on the
    // provider's scope.
    injectApiService(instance, apiServiceProvider.get());
  }

  public static void injectApiService(UploadTaskService instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
