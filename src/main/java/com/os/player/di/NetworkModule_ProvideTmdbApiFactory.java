package com.os.player.di;

import com.os.player.data.api.TmdbApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Builds TmdbApi from the OkHttpClient provider, which is resolved again on every get().
 */
public final class NetworkModule_ProvideTmdbApiFactory implements Factory<TmdbApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideTmdbApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public TmdbApi get() {
    return provideTmdbApi(okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideTmdbApiFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideTmdbApiFactory(okHttpClientProvider);
  }

  /**
   * A null TmdbApi from NetworkModule becomes a NullPointerException here.
   */
  public static TmdbApi provideTmdbApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTmdbApi(okHttpClient));
  }
}
