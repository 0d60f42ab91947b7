package com.os.player.di;

import com.os.player.data.local.AppDatabase;
import com.os.player.data.local.SeriesDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies SeriesDao from AppDatabase. The provider is read afresh on each get(); this class keeps
 * no instance.
 */
public final class DatabaseModule_ProvideSeriesDaoFactory implements Factory<SeriesDao> {
  private final Provider<AppDatabase> appDatabaseProvider;

  public DatabaseModule_ProvideSeriesDaoFactory(Provider<AppDatabase> appDatabaseProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public SeriesDao get() {
    return provideSeriesDao(appDatabaseProvider.get());
  }

  public static DatabaseModule_ProvideSeriesDaoFactory create(
      Provider<AppDatabase> appDatabaseProvider) {
    return new DatabaseModule_ProvideSeriesDaoFactory(appDatabaseProvider);
  }

  /**
   * Throws NullPointerException if DatabaseModule returns null, so a missing DAO fails at
   * injection time.
   */
  public static SeriesDao provideSeriesDao(AppDatabase appDatabase) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSeriesDao(appDatabase));
  }
}
