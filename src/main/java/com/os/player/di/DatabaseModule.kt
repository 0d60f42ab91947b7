/*
 * Hilt bindings in the singleton component for the Room database and its DAOs. One AppDatabase is
 * created from the application context and kept; each DAO provider asks that instance for its DAO.
 */
package com.os.player.di

import android.content.Context
import com.os.player.data.local.AppDatabase
import com.os.player.data.local.CategoryDao
import com.os.player.data.local.ChannelDao
import com.os.player.data.local.EpisodeProgressDao
import com.os.player.data.local.MovieDao
import com.os.player.data.local.SeriesDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase = AppDatabase.getDatabase(context)

    /**
     * The DAO providers are unscoped, so Hilt calls them on every injection, each time asking the
     * single database for the DAO.
     */
    @Provides
    fun provideCategoryDao(appDatabase: AppDatabase): CategoryDao = appDatabase.categoryDao()

    @Provides
    fun provideChannelDao(appDatabase: AppDatabase): ChannelDao = appDatabase.channelDao()

    @Provides
    fun provideMovieDao(appDatabase: AppDatabase): MovieDao = appDatabase.movieDao()

    @Provides
    fun provideSeriesDao(appDatabase: AppDatabase): SeriesDao = appDatabase.seriesDao()

    @Provides
    fun provideEpisodeProgressDao(appDatabase: AppDatabase): EpisodeProgressDao = appDatabase.episodeProgressDao()
}
