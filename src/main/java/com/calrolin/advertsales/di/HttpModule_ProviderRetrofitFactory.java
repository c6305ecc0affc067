/*
 * Supplies Retrofit by passing a Retrofit.Builder and an OkHttpClient to
 * HttpModule.providerRetrofit. The resulting Retrofit is the input the ApiService factory takes.
 * Both inputs are fetched inside get(), builder first and then client.
 */
package com.calrolin.advertsales.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Dagger's factory for HttpModule.providerRetrofit(Retrofit.Builder, OkHttpClient): each get()
 * takes one value from each provider.
 */
public final class HttpModule_ProviderRetrofitFactory implements Factory<Retrofit> {
  private final Provider<Retrofit.Builder> builderProvider;

  private final Provider<OkHttpClient> clientProvider;

  public HttpModule_ProviderRetrofitFactory(
      Provider<Retrofit.Builder> builderProvider, Provider<OkHttpClient> clientProvider) {
    this.builderProvider = builderProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public Retrofit get() {
    // A provider that throws stops the call before the module method runs. A null Retrofit throws
    // a NullPointerException with this message.
    return Preconditions.checkNotNull(
        HttpModule.providerRetrofit(builderProvider.get(), clientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HttpModule_ProviderRetrofitFactory create(
      Provider<Retrofit.Builder> builderProvider, Provider<OkHttpClient> clientProvider) {
    // Only stores the two providers, so no builder or client is created yet.
    return new HttpModule_ProviderRetrofitFactory(builderProvider, clientProvider);
  }
}
