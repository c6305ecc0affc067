/*
 * Supplies ApiService by passing a Retrofit to HttpModule.providerApiService. It rejects a null
 * result, so anything injected with ApiService never receives null.
 */
package com.calrolin.advertsales.di;

import com.calrolin.advertsales.app.api.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Dagger's factory for HttpModule.providerApiService(Retrofit): each get() takes one Retrofit
 * from the provider.
 */
public final class HttpModule_ProviderApiServiceFactory implements Factory<ApiService> {
  private final Provider<Retrofit> retrofitProvider;

  public HttpModule_ProviderApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    // checkNotNull throws a NullPointerException with this message if the module method returns
    // null.
    return Preconditions.checkNotNull(
        HttpModule.providerApiService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the provider and does not call it, so no Retrofit is built until get() runs.
   */
  public static HttpModule_ProviderApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new HttpModule_ProviderApiServiceFactory(retrofitProvider);
  }
}
