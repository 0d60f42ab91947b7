package com.os.player.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Takes no inputs, so the factory holds no state and one shared instance serves every caller.
 */
public final class NetworkModule_ProvidePanelOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return providePanelOkHttpClient();
  }

  public static NetworkModule_ProvidePanelOkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient providePanelOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePanelOkHttpClient());
  }

  /**
   * The holder class is initialised on first create(), and JVM class initialisation makes this
   * thread-safe.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvidePanelOkHttpClientFactory INSTANCE = new NetworkModule_ProvidePanelOkHttpClientFactory();
  }
}
