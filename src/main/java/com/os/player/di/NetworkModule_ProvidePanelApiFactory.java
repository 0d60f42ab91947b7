package com.os.player.di;

import com.os.player.data.api.PanelApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Builds PanelApi from the OkHttpClient provider. Each get() asks the provider and the module
 * again, with no caching.
 */
public final class NetworkModule_ProvidePanelApiFactory implements Factory<PanelApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvidePanelApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public PanelApi get() {
    return providePanelApi(okHttpClientProvider.get());
  }

  public static NetworkModule_ProvidePanelApiFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvidePanelApiFactory(okHttpClientProvider);
  }

  /**
   * Throws NullPointerException if NetworkModule returns a null PanelApi.
   */
  public static PanelApi providePanelApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePanelApi(okHttpClient));
  }
}
