package com.os.player.di;

import com.os.player.data.local.AppDatabase;
import com.os.player.data.local.EpisodeProgressDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies EpisodeProgressDao. The database is resolved through the provider on every get(), so
 * any reuse comes from how AppDatabase is bound.
 */
public final class DatabaseModule_ProvideEpisodeProgressDaoFactory implements Factory<EpisodeProgressDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public DatabaseModule_ProvideEpisodeProgressDaoFactory(
      Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public EpisodeProgressDao get() {
    return provideEpisodeProgressDao(appDatabaseProvider.get());
  }

  public static DatabaseModule_ProvideEpisodeProgressDaoFactory create(
      Provider<AppDatabase> appDatabaseProvider) {
    return new DatabaseModule_ProvideEpisodeProgressDaoFactory(appDatabaseProvider);
  }

  /**
   * A null from DatabaseModule becomes a NullPointerException here instead of a null field in the
   * caller.
   */
  public static EpisodeProgressDao provideEpisodeProgressDao(AppDatabase appDatabase) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideEpisodeProgressDao(appDatabase));
  }
}
