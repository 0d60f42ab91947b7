/*
 * Room queries over the movies table. Category listings share the MOVIES_IN filter and the
 * MOVIES_ORDER sort, and a paged variant adds a name search. The Flow readers re-emit whenever the
 * table changes, while the suspend readers return one snapshot.
 */
package com.os.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.os.player.data.models.Movie
import kotlinx.coroutines.flow.Flow

// As in ChannelDao, plus "new": every movie, newest first.
private const val MOVIES_IN = "FROM movies WHERE (:categoryId IS NULL OR :categoryId = 'new' OR categoryId = :categoryId" +
    " OR (:categoryId = 'fav' AND isFavorite = 1) OR (:categoryId = 'recent' AND lastWatchedAt IS NOT NULL))" +
    " AND (isHidden = 0 OR categoryId = :categoryId)"
/**
 * Each CASE yields NULL unless its pseudo-category is chosen, so that key drops out and sortOrder
 * decides the order. For "new", added is cast to an integer so that, with DESC, "1000" comes
 * before "900"; text comparison would reverse that.
 */
private const val MOVIES_ORDER = " ORDER BY CASE WHEN :categoryId = 'recent' THEN lastWatchedAt END DESC," +
    " CASE WHEN :categoryId = 'new' THEN CAST(added AS INTEGER) END DESC, sortOrder"

@Dao
interface MovieDao {
    @Query("SELECT * FROM movies")
    fun getAllMovies(): Flow<List<Movie>>

    // As the lists, without the hidden rows (those of hidden or locked categories too).
    @Query("SELECT * FROM movies WHERE isHidden = 0 AND name LIKE '%' || :query || '%'")
    fun searchMovies(query: String): Flow<List<Movie>>

    /**
     * categoryId is non-null here, so this cannot list every movie; the null case is reachable
     * only through getPaged.
     */
    @Query("SELECT * " + MOVIES_IN + MOVIES_ORDER)
    fun getMovies(categoryId: String): Flow<List<Movie>>

    /**
     * A null query matches every name. For example, page 2 with limit 50 skips 100 rows.
     */
    @Query("SELECT * " + MOVIES_IN + " AND (:query IS NULL OR name LIKE '%' || :query || '%')" +
        MOVIES_ORDER + " LIMIT :limit OFFSET :page * :limit")
    suspend fun getPaged(categoryId: String?, query: String?, page: Int, limit: Int): List<Movie>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMovies(movies: List<Movie>)

    @Query("UPDATE movies SET isFavorite = :isFavorite WHERE streamId = :streamId")
    suspend fun updateFavoriteStatus(streamId: Int, isFavorite: Boolean)

    /**
     * Writes the position and the time together; the "recent" list sorts by this lastWatchedAt.
     */
    @Query("UPDATE movies SET lastPosition = :position, lastWatchedAt = :lastWatchedAt WHERE streamId = :streamId")
    suspend fun updatePlaybackProgress(streamId: Int, position: Long, lastWatchedAt: Long)

    @Query("UPDATE movies SET isHidden = :hidden WHERE categoryId IN (:categoryIds)")
    suspend fun updateMovieHiddenStatusByCategory(categoryIds: List<String>, hidden: Boolean)

    @Query("UPDATE movies SET isFavorite = 0")
    suspend fun clearAllFavorites()

    /**
     * Nulls both columns, so each movie leaves "recent" and also loses its resume position.
     */
    @Query("UPDATE movies SET lastWatchedAt = NULL, lastPosition = NULL")
    suspend fun clearAllRecentlyWatched()

    @Query("DELETE FROM movies")
    suspend fun clearAll()
}
