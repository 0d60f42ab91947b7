/*
 * Builds SettingsViewModel instances for Dagger's Factory interface from seven providers:
 * PanelApi, SessionManager, four Dao types and an Android Context. The constructor or create keeps
 * the providers. get reads each one and hands the values to newInstance, which calls the
 * SettingsViewModel constructor. No instance is cached, so every get call returns a new view
 * model.
 */
package com.os.player.ui.viewmodel;

import android.content.Context;

import com.os.player.data.api.PanelApi;
import com.os.player.data.local.ChannelDao;
import com.os.player.data.local.EpisodeProgressDao;
import com.os.player.data.local.MovieDao;
import com.os.player.data.local.SeriesDao;
import com.os.player.data.local.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Held for the factory's lifetime and read only inside get, so dependencies are resolved lazily.
   */
  private final Provider<PanelApi> panelApiProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ChannelDao> channelDaoProvider;

  private final Provider<MovieDao> movieDaoProvider;

  private final Provider<SeriesDao> seriesDaoProvider;

  private final Provider<EpisodeProgressDao> episodeProgressDaoProvider;

  private final Provider<Context> contextProvider;

  public SettingsViewModel_Factory(Provider<PanelApi> panelApiProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<ChannelDao> channelDaoProvider,
      Provider<MovieDao> movieDaoProvider, Provider<SeriesDao> seriesDaoProvider,
      Provider<EpisodeProgressDao> episodeProgressDaoProvider,
      Provider<Context> contextProvider) {
    this.panelApiProvider = panelApiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.channelDaoProvider = channelDaoProvider;
    this.movieDaoProvider = movieDaoProvider;
    this.seriesDaoProvider = seriesDaoProvider;
    this.episodeProgressDaoProvider = episodeProgressDaoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Arguments are evaluated left to right, so PanelApi is requested first and the Context last,
    // each once per call.
    return newInstance(panelApiProvider.get(), sessionManagerProvider.get(), channelDaoProvider.get(), movieDaoProvider.get(), seriesDaoProvider.get(), episodeProgressDaoProvider.get(), contextProvider.get());
  }

  /**
   * Each call wraps the given providers in a new factory, so no factory instance is shared between
   * callers.
   */
  public static SettingsViewModel_Factory create(Provider<PanelApi> panelApiProvider,
      Provider<SessionManager> sessionManagerProvider, Provider<ChannelDao> channelDaoProvider,
      Provider<MovieDao> movieDaoProvider, Provider<SeriesDao> seriesDaoProvider,
      Provider<EpisodeProgressDao> episodeProgressDaoProvider,
      Provider<Context> contextProvider) {
    return new SettingsViewModel_Factory(panelApiProvider, sessionManagerProvider, channelDaoProvider, movieDaoProvider, seriesDaoProvider, episodeProgressDaoProvider, contextProvider);
  }

  /**
   * Bypasses the providers for callers that already hold resolved dependencies. The parameter
   * order mirrors the SettingsViewModel constructor.
   */
  public static SettingsViewModel newInstance(PanelApi panelApi, SessionManager sessionManager,
      ChannelDao channelDao, MovieDao movieDao, SeriesDao seriesDao,
      EpisodeProgressDao episodeProgressDao, Context context) {
    return new SettingsViewModel(panelApi, sessionManager, channelDao, movieDao, seriesDao, episodeProgressDao, context);
  }
}
