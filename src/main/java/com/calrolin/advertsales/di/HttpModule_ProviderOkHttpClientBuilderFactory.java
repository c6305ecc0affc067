/*
 * Supplies OkHttpClient.Builder by calling HttpModule.providerOkHttpClientBuilder and rejecting a
 * null result.
 */
package com.calrolin.advertsales.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Dagger's factory for HttpModule.providerOkHttpClientBuilder(): a new builder on each get().
 */
public final class HttpModule_ProviderOkHttpClientBuilderFactory
    implements Factory<OkHttpClient.Builder> {
  /**
   * With no dependencies and no state, a single instance is enough for every create().
   */
  private static final HttpModule_ProviderOkHttpClientBuilderFactory INSTANCE =
      new HttpModule_ProviderOkHttpClientBuilderFactory();

  @Override
  public OkHttpClient.Builder get() {
    // Throws a NullPointerException carrying this message if the module method returns null.
    return Preconditions.checkNotNull(
        HttpModule.providerOkHttpClientBuilder(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HttpModule_ProviderOkHttpClientBuilderFactory create() {
    return INSTANCE;
  }
}
