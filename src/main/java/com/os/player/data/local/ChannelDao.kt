package com.os.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.os.player.data.models.Channel
import kotlinx.coroutines.flow.Flow

// A null id lists every channel, "fav" and "recent" the panel's fixed rows, any other id one
// category. A hidden channel shows only in its own category.
private const val CHANNELS_IN = "FROM channels WHERE (:categoryId IS NULL OR categoryId = :categoryId" +
    " OR (:categoryId = 'fav' AND isFavorite = 1) OR (:categoryId = 'recent' AND lastWatchedAt IS NOT NULL))" +
    " AND (isHidden = 0 OR categoryId = :categoryId)"
private const val CHANNELS_ORDER = " ORDER BY CASE WHEN :categoryId = 'recent' THEN lastWatchedAt END DESC, sortOrder"

@Dao
interface ChannelDao {
    @Query("SELECT * FROM channels")
    fun getAllChannels(): Flow<List<Channel>>

    // As the lists, without the hidden rows (those of hidden or locked categories too).
    @Query("SELECT * FROM channels WHERE isHidden = 0 AND name LIKE '%' || :query || '%'")
    fun searchChannels(query: String): Flow<List<Channel>>

    @Query("SELECT * " + CHANNELS_IN + CHANNELS_ORDER)
    fun getChannels(categoryId: String): Flow<List<Channel>>

    // page counts from 0, in pages of limit rows.
    @Query("SELECT * " + CHANNELS_IN + " AND (:query IS NULL OR name LIKE '%' || :query || '%')" +
        CHANNELS_ORDER + " LIMIT :limit OFFSET :page * :limit")
    suspend fun getPaged(categoryId: String?, query: String?, page: Int, limit: Int): List<Channel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannels(channels: List<Channel>)

    @Update
    suspend fun updateChannels(channels: List<Channel>)

    @Query("UPDATE channels SET isFavorite = :isFavorite WHERE streamId = :streamId")
    suspend fun updateFavoriteStatus(streamId: Int, isFavorite: Boolean)

    @Query("UPDATE channels SET lastWatchedAt = :time WHERE streamId = :streamId")
    suspend fun updateLastWatched(streamId: Int, time: Long)

    @Query("UPDATE channels SET isHidden = :hidden WHERE categoryId IN (:categoryIds)")
    suspend fun updateChannelHiddenStatusByCategory(categoryIds: List<String>, hidden: Boolean)

    @Query("UPDATE channels SET isFavorite = 0")
    suspend fun clearAllFavorites()

    @Query("UPDATE channels SET lastWatchedAt = NULL")
    suspend fun clearAllRecentlyWatched()

    @Query("DELETE FROM channels")
    suspend fun clearAll()
}
