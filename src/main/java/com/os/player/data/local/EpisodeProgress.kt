/*
 * One row per episode, keyed by its id string, holding the playback position, the duration and the
 * time it was last watched.
 */
package com.os.player.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "episode_progress")
data class EpisodeProgress(
    @PrimaryKey val episodeId: String,
    val seriesId: Int,
    val episodeTitle: String,
    val seasonNumber: Int,
    val position: Long,
    val duration: Long,
    val lastWatchedAt: Long
)
