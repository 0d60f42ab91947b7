/*
 * Room database that keeps categories, channels, movies, series and episode progress in one
 * os_player.db file. getDatabase builds it lazily as a single shared instance, and each table is
 * reached through its own DAO accessor.
 */
package com.os.player.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.os.player.data.models.Category
import com.os.player.data.models.Channel
import com.os.player.data.models.Movie
import com.os.player.data.models.Series

/**
 * At version 1, with no migration added to the builder, a changed entity schema makes Room refuse
 * to open an existing file.
 */
@Database(
    entities = [Category::class, Channel::class, Movie::class, Series::class, EpisodeProgress::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun categoryDao(): CategoryDao
    abstract fun channelDao(): ChannelDao
    abstract fun movieDao(): MovieDao
    abstract fun seriesDao(): SeriesDao
    abstract fun episodeProgressDao(): EpisodeProgressDao

    companion object {
        // One database for the app: DatabaseModule hands out this same instance.
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * The volatile read skips the lock once the database is built, and the second check inside
         * synchronized stops two threads from building two instances. The application context
         * keeps no activity alive.
         */
        fun getDatabase(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "os_player.db")
                .build().also { INSTANCE = it }
        }
    }
}
