/*
 * Builds HomeViewModel instances for Dagger's Factory interface from eleven injected providers:
 * three repositories, five Dao types, SessionManager, PanelApi and an Android Context. The
 * constructor or create stores the providers. get then asks each provider for its value and passes
 * the values to newInstance, which calls the HomeViewModel constructor with the arguments in the
 * same order. Nothing is cached here, so each get call yields a new view model.
 */
package com.os.player.ui.viewmodel;

import android.content.Context;

import com.os.player.data.api.PanelApi;
import com.os.player.data.local.CategoryDao;
import com.os.player.data.local.ChannelDao;
import com.os.player.data.local.EpisodeProgressDao;
import com.os.player.data.local.MovieDao;
import com.os.player.data.local.SeriesDao;
import com.os.player.data.local.SessionManager;
import com.os.player.data.repository.DeviceSyncRepository;
import com.os.player.data.repository.HomeRepository;
import com.os.player.data.repository.LoginRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Each provider is kept for the factory's lifetime and queried only when get runs, so building
   * the factory resolves none of its dependencies.
   */
  private final Provider<HomeRepository> homeRepositoryProvider;

  private final Provider<CategoryDao> categoryDaoProvider;

  private final Provider<ChannelDao> channelDaoProvider;

  private final Provider<MovieDao> movieDaoProvider;

  private final Provider<SeriesDao> seriesDaoProvider;

  private final Provider<EpisodeProgressDao> episodeProgressDaoProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<PanelApi> panelApiProvider;

  private final Provider<LoginRepository> loginRepositoryProvider;

  private final Provider<DeviceSyncRepository> deviceSyncRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * Stores the providers without calling them; a null provider passes through unnoticed here and
   * surfaces as a NullPointerException only when get dereferences it.
   */
  public HomeViewModel_Factory(Provider<HomeRepository> homeRepositoryProvider,
      Provider<CategoryDao> categoryDaoProvider, Provider<ChannelDao> channelDaoProvider,
      Provider<MovieDao> movieDaoProvider, Provider<SeriesDao> seriesDaoProvider,
      Provider<EpisodeProgressDao> episodeProgressDaoProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<PanelApi> panelApiProvider,
      Provider<LoginRepository> loginRepositoryProvider,
      Provider<DeviceSyncRepository> deviceSyncRepositoryProvider,
      Provider<Context> contextProvider) {
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.categoryDaoProvider = categoryDaoProvider;
    this.channelDaoProvider = channelDaoProvider;
    this.movieDaoProvider = movieDaoProvider;
    this.seriesDaoProvider = seriesDaoProvider;
    this.episodeProgressDaoProvider = episodeProgressDaoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.panelApiProvider = panelApiProvider;
    this.loginRepositoryProvider = loginRepositoryProvider;
    this.deviceSyncRepositoryProvider = deviceSyncRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HomeViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in declaration order,
    // from the home repository through to the Context. Whether each one returns a fresh or a
    // shared object is decided by that provider.
    return newInstance(homeRepositoryProvider.get(), categoryDaoProvider.get(), channelDaoProvider.get(), movieDaoProvider.get(), seriesDaoProvider.get(), episodeProgressDaoProvider.get(), sessionManagerProvider.get(), panelApiProvider.get(), loginRepositoryProvider.get(), deviceSyncRepositoryProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point matching the constructor. Each call creates a separate factory, unlike the
   * single shared instance that ExoPlayerManager_Factory hands out because it has no dependencies.
   */
  public static HomeViewModel_Factory create(Provider<HomeRepository> homeRepositoryProvider,
      Provider<CategoryDao> categoryDaoProvider, Provider<ChannelDao> channelDaoProvider,
      Provider<MovieDao> movieDaoProvider, Provider<SeriesDao> seriesDaoProvider,
      Provider<EpisodeProgressDao> episodeProgressDaoProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<PanelApi> panelApiProvider,
      Provider<LoginRepository> loginRepositoryProvider,
      Provider<DeviceSyncRepository> deviceSyncRepositoryProvider,
      Provider<Context> contextProvider) {
    return new HomeViewModel_Factory(homeRepositoryProvider, categoryDaoProvider, channelDaoProvider, movieDaoProvider, seriesDaoProvider, episodeProgressDaoProvider, sessionManagerProvider, panelApiProvider, loginRepositoryProvider, deviceSyncRepositoryProvider, contextProvider);
  }

  /**
   * Lets a caller build the view model from dependencies it already holds, bypassing the
   * providers. The parameter order mirrors the HomeViewModel constructor and has to stay in step
   * with it.
   */
  public static HomeViewModel newInstance(HomeRepository homeRepository, CategoryDao categoryDao,
      ChannelDao channelDao, MovieDao movieDao, SeriesDao seriesDao,
      EpisodeProgressDao episodeProgressDao, SessionManager sessionManager, PanelApi panelApi,
      LoginRepository loginRepository, DeviceSyncRepository deviceSyncRepository, Context context) {
    return new HomeViewModel(homeRepository, categoryDao, channelDao, movieDao, seriesDao, episodeProgressDao, sessionManager, panelApi, loginRepository, deviceSyncRepository, context);
  }
}
