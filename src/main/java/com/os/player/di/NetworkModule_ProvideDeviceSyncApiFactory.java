package com.os.player.di;

import com.os.player.data.api.DeviceSyncApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Builds DeviceSyncApi on top of whichever OkHttpClient the provider resolves. The client is
 * fetched again on every get().
 */
public final class NetworkModule_ProvideDeviceSyncApiFactory implements Factory<DeviceSyncApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideDeviceSyncApiFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public DeviceSyncApi get() {
    return provideDeviceSyncApi(okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideDeviceSyncApiFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideDeviceSyncApiFactory(okHttpClientProvider);
  }

  /**
   * The module's result is null-checked, so a null API fails with NullPointerException at
   * injection time.
   */
  public static DeviceSyncApi provideDeviceSyncApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDeviceSyncApi(okHttpClient));
  }
}
