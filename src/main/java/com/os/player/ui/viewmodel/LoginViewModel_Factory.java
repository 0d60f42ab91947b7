/*
 * Builds LoginViewModel instances for Dagger's Factory interface from five providers:
 * LoginRepository, SessionManager, PanelApi, DeviceSyncRepository and an Android Context.
 * Providers are stored at construction and read only in get, which forwards their values to
 * newInstance. Each get call therefore produces a new view model.
 */
package com.os.player.ui.viewmodel;

import android.content.Context;

import com.os.player.data.api.PanelApi;
import com.os.player.data.local.SessionManager;
import com.os.player.data.repository.DeviceSyncRepository;
import com.os.player.data.repository.LoginRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * Providers stay unread until get runs, so creating the factory resolves no dependencies.
   */
  private final Provider<LoginRepository> loginRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<PanelApi> panelApiProvider;

  private final Provider<DeviceSyncRepository> deviceSyncRepositoryProvider;

  private final Provider<Context> contextProvider;

  public LoginViewModel_Factory(Provider<LoginRepository> loginRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<PanelApi> panelApiProvider,
      Provider<DeviceSyncRepository> deviceSyncRepositoryProvider,
      Provider<Context> contextProvider) {
    this.loginRepositoryProvider = loginRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.panelApiProvider = panelApiProvider;
    this.deviceSyncRepositoryProvider = deviceSyncRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LoginViewModel get() {
    // Arguments are evaluated left to right, so the login repository is requested first and the
    // Context last, each once per call.
    return newInstance(loginRepositoryProvider.get(), sessionManagerProvider.get(), panelApiProvider.get(), deviceSyncRepositoryProvider.get(), contextProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<LoginRepository> loginRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<PanelApi> panelApiProvider,
      Provider<DeviceSyncRepository> deviceSyncRepositoryProvider,
      Provider<Context> contextProvider) {
    return new LoginViewModel_Factory(loginRepositoryProvider, sessionManagerProvider, panelApiProvider, deviceSyncRepositoryProvider, contextProvider);
  }

  /**
   * Constructs the view model directly from values that are already resolved, with parameters in
   * the same order as the LoginViewModel constructor.
   */
  public static LoginViewModel newInstance(LoginRepository loginRepository,
      SessionManager sessionManager, PanelApi panelApi, DeviceSyncRepository deviceSyncRepository,
      Context context) {
    return new LoginViewModel(loginRepository, sessionManager, panelApi, deviceSyncRepository, context);
  }
}
