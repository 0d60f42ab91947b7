/*
 * Room queries over the series table, built like MovieDao, with a shared SERIES_IN filter and
 * SERIES_ORDER sort, Flow listings, a paged name search, and updates for favourites, progress and
 * hidden state keyed by seriesId.
 */
package com.os.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.os.player.data.models.Series
import kotlinx.coroutines.flow.Flow

// As in MovieDao; series are dated by lastModified.
private const val SERIES_IN = "FROM series WHERE (:categoryId IS NULL OR :categoryId = 'new' OR categoryId = :categoryId" +
    " OR (:categoryId = 'fav' AND isFavorite = 1) OR (:categoryId = 'recent' AND lastWatchedAt IS NOT NULL))" +
    " AND (isHidden = 0 OR categoryId = :categoryId)"
/**
 * For "new", lastModified is cast to an integer, and a non-numeric value casts to 0, so it sorts
 * after every positive timestamp.
 */
private const val SERIES_ORDER = " ORDER BY CASE WHEN :categoryId = 'recent' THEN lastWatchedAt END DESC," +
    " CASE WHEN :categoryId = 'new' THEN CAST(lastModified AS INTEGER) END DESC, sortOrder"

@Dao
interface SeriesDao {
    @Query("SELECT * FROM series")
    fun getAllSeries(): Flow<List<Series>>

    // As the lists, without the hidden rows (those of hidden or locked categories too).
    @Query("SELECT * FROM series WHERE isHidden = 0 AND name LIKE '%' || :query || '%'")
    fun searchSeries(query: String): Flow<List<Series>>

    @Query("SELECT * " + SERIES_IN + SERIES_ORDER)
    fun getSeries(categoryId: String): Flow<List<Series>>

    /**
     * page counts from 0, so page 3 with limit 20 gives rows 60 to 79. A null query keeps every
     * name.
     */
    @Query("SELECT * " + SERIES_IN + " AND (:query IS NULL OR name LIKE '%' || :query || '%')" +
        SERIES_ORDER + " LIMIT :limit OFFSET :page * :limit")
    suspend fun getPaged(categoryId: String?, query: String?, page: Int, limit: Int): List<Series>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSeries(series: List<Series>)

    /**
     * Keyed by seriesId, where the movie and channel DAOs use streamId.
     */
    @Query("UPDATE series SET isFavorite = :isFavorite WHERE seriesId = :seriesId")
    suspend fun updateFavoriteStatus(seriesId: Int, isFavorite: Boolean)

    /**
     * Stores series-level progress only; per-episode positions live in episode_progress, which no
     * query here touches.
     */
    @Query("UPDATE series SET lastPosition = :position, lastWatchedAt = :time WHERE seriesId = :seriesId")
    suspend fun updatePlaybackProgress(seriesId: Int, position: Long, time: Long)

    @Query("UPDATE series SET isHidden = :hidden WHERE categoryId IN (:categoryIds)")
    suspend fun updateSeriesHiddenStatusByCategory(categoryIds: List<String>, hidden: Boolean)

    @Query("UPDATE series SET isFavorite = 0")
    suspend fun clearAllFavorites()

    /**
     * Clears series rows only, and EpisodeProgressDao.clearAll empties episode progress
     * separately.
     */
    @Query("UPDATE series SET lastWatchedAt = NULL, lastPosition = NULL")
    suspend fun clearAllRecentlyWatched()

    @Query("DELETE FROM series")
    suspend fun clearAll()
}
