/*
 * Supplies Retrofit.Builder by calling HttpModule.providerRetrofitBuilder and rejecting a null
 * result.
 */
package com.calrolin.advertsales.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

/**
 * Dagger's factory for HttpModule.providerRetrofitBuilder(): a new builder on each get().
 */
public final class HttpModule_ProviderRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  /**
   * Stateless, so every create() returns this one shared instance.
   */
  private static final HttpModule_ProviderRetrofitBuilderFactory INSTANCE =
      new HttpModule_ProviderRetrofitBuilderFactory();

  @Override
  public Retrofit.Builder get() {
    // A null builder from the module method fails here with a NullPointerException.
    return Preconditions.checkNotNull(
        HttpModule.providerRetrofitBuilder(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HttpModule_ProviderRetrofitBuilderFactory create() {
    return INSTANCE;
  }
}
