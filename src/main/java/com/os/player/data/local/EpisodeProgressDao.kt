/*
 * Saves and reads per-episode playback progress. The upsert inserts or updates by episodeId, and
 * series-wide reads either pick the newest row or stream all rows.
 */
package com.os.player.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface EpisodeProgressDao {
    @Upsert
    suspend fun upsert(progress: EpisodeProgress)

    /**
     * The newest lastWatchedAt wins, which gives the episode to resume. The result is null when
     * the series has no rows.
     */
    @Query("SELECT * FROM episode_progress WHERE seriesId = :seriesId ORDER BY lastWatchedAt DESC LIMIT 1")
    suspend fun getLastWatchedEpisode(seriesId: Int): EpisodeProgress?

    @Query("SELECT * FROM episode_progress WHERE episodeId = :episodeId")
    suspend fun getEpisodeProgress(episodeId: String): EpisodeProgress?

    @Query("SELECT * FROM episode_progress WHERE seriesId = :seriesId")
    fun observeAllForSeries(seriesId: Int): Flow<List<EpisodeProgress>>

    @Query("DELETE FROM episode_progress")
    suspend fun clearAll()
}
