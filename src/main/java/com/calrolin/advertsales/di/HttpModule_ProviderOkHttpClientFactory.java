/*
 * Supplies OkHttpClient by passing an Application, an OkHttpClient.Builder and an
 * HttpLoggingInterceptor to HttpModule.providerOkHttpClient. The three providers are only stored
 * when the factory is made and are first called inside get(), so building the factory creates none
 * of them. Whether two get() calls share the same inputs depends on how those providers are
 * scoped.
 */
package com.calrolin.advertsales.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Dagger's factory for HttpModule.providerOkHttpClient(Application, OkHttpClient.Builder,
 * HttpLoggingInterceptor): each get() takes one value from each provider.
 */
public final class HttpModule_ProviderOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<Application> applicationProvider;

  private final Provider<OkHttpClient.Builder> builderProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public HttpModule_ProviderOkHttpClientFactory(
      Provider<Application> applicationProvider,
      Provider<OkHttpClient.Builder> builderProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.applicationProvider = applicationProvider;
    this.builderProvider = builderProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each provider is asked once per get(), in parameter order: application, then builder, then
    // interceptor. If one of them throws, the module method is never reached. A null client fails
    // the check with a NullPointerException.
    return Preconditions.checkNotNull(
        HttpModule.providerOkHttpClient(
            applicationProvider.get(), builderProvider.get(), loggingInterceptorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HttpModule_ProviderOkHttpClientFactory create(
      Provider<Application> applicationProvider,
      Provider<OkHttpClient.Builder> builderProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    // Keeps the three providers uncalled until get().
    return new HttpModule_ProviderOkHttpClientFactory(
        applicationProvider, builderProvider, loggingInterceptorProvider);
  }
}
