/*
 * Supplies HttpLoggingInterceptor by calling HttpModule.providerHttpLoggingInterceptor and
 * rejecting a null result.
 */
package com.calrolin.advertsales.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Dagger's factory for HttpModule.providerHttpLoggingInterceptor(): a new interceptor on each
 * get().
 */
public final class HttpModule_ProviderHttpLoggingInterceptorFactory
    implements Factory<HttpLoggingInterceptor> {
  /**
   * The factory holds no fields, so one shared instance serves every create() call.
   */
  private static final HttpModule_ProviderHttpLoggingInterceptorFactory INSTANCE =
      new HttpModule_ProviderHttpLoggingInterceptorFactory();

  @Override
  public HttpLoggingInterceptor get() {
    // A null from the module method fails here with a NullPointerException.
    return Preconditions.checkNotNull(
        HttpModule.providerHttpLoggingInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HttpModule_ProviderHttpLoggingInterceptorFactory create() {
    return INSTANCE;
  }
}
