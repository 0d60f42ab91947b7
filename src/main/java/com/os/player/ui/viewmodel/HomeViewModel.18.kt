package com.os.player.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.local.ChannelDao
import com.os.player.data.local.EpisodeProgress
import com.os.player.data.local.EpisodeProgressDao
import com.os.player.data.local.MovieDao
import com.os.player.data.local.SeriesDao
import com.os.player.data.local.SessionManager
import com.os.player.data.models.Notification
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val sessionManager: SessionManager,
    val channelDao: ChannelDao,
    val movieDao: MovieDao,
    val seriesDao: SeriesDao,
    private val episodeProgressDao: EpisodeProgressDao
) : ViewModel() {

    private val _notifications = MutableStateFlow<List<Notification>>(emptyList())
    private val _unreadCount = MutableStateFlow(0)

    // ── EPISODE PROGRESS (RESUME WATCHING) ────────────────────────────────────────

    fun saveEpisodeProgress(
        episodeId: String,
        seriesId: Int,
        episodeTitle: String,
        seasonNumber: Int,
        position: Long,
        duration: Long = 0L
    ) {
        // Both writes run in order in one coroutine. Each takes its own clock reading, so the two
        // timestamps can differ slightly. The series row keeps the position of whichever episode
        // was saved last.
        viewModelScope.launch {
            // 1. Save detailed episode progress
            episodeProgressDao.upsert(
                EpisodeProgress(
                    episodeId = episodeId,
                    seriesId = seriesId,
                    episodeTitle = episodeTitle,
                    seasonNumber = seasonNumber,
                    position = position,
                    duration = duration,
                    lastWatchedAt = System.currentTimeMillis()
                )
            )
            // 2. Update the series' own playback progress and last-watched time
            seriesDao.updatePlaybackProgress(seriesId, position, System.currentTimeMillis())
        }
    }

    /** Gets the last watched episode for a series. */
    suspend fun getLastWatchedEpisode(seriesId: Int): EpisodeProgress? {
        return episodeProgressDao.getLastWatchedEpisode(seriesId)
    }

    /** Gets the saved position for a specific episode, or 0 if none is stored. */
    suspend fun getEpisodeProgress(episodeId: String): Long {
        // A missing row and a position saved as 0 both return 0, so callers cannot tell them
        // apart.
        return episodeProgressDao.getEpisodeProgress(episodeId)?.position ?: 0L
    }

    /** Observes all episode progress for a series, keyed by episode id. */
    fun observeEpisodeProgressForSeries(seriesId: Int): Flow<Map<String, EpisodeProgress>> =
        episodeProgressDao.observeAllForSeries(seriesId).map { list ->
            list.associateBy { it.episodeId }
        }

    // ── FAVORITES ─────────────────────────────────────────────────────────────────

    fun toggleMovieFavorite(streamId: Int, isFavorite: Boolean) {
        // This writes the given value rather than flipping the stored one, so callers pass the new
        // state.
        viewModelScope.launch {
            movieDao.updateFavoriteStatus(streamId, isFavorite)
        }
    }

    fun toggleSeriesFavorite(seriesId: Int, isFavorite: Boolean) {
        viewModelScope.launch {
            seriesDao.updateFavoriteStatus(seriesId, isFavorite)
        }
    }

    fun toggleChannelFavorite(streamId: Int, isFavorite: Boolean) {
        viewModelScope.launch {
            channelDao.updateFavoriteStatus(streamId, isFavorite)
        }
    }

    // ── LAST WATCHED ──────────────────────────────────────────────────────────────

    fun updateChannelLastWatched(streamId: Int) {
        viewModelScope.launch {
            channelDao.updateLastWatched(streamId, System.currentTimeMillis())
        }
    }

    // ── NOTIFICATIONS ─────────────────────────────────────────────────────────────

    fun markNotificationsAsSeen() {
        viewModelScope.launch {
            // Only the notifications held at this moment are marked seen; later arrivals stay
            // unread. The set drops duplicate ids. The count is reset only after the save returns,
            // so a failed save leaves it unchanged.
            val ids = _notifications.value.map { it.id }.toSet()
            sessionManager.saveSeenNotificationIds(ids)
            _unreadCount.value = 0
        }
    }

    // ── SYNC STATE ────────────────────────────────────────────────────────────────

    enum class SyncState {
        IDLE, REFRESHING_CONFIG,
        UPDATING_LIVE, UPDATING_VOD, UPDATING_SERIES,
        COMPLETED, ERROR
    }

    // ── WEATHER ───────────────────────────────────────────────────────────────────

    data class WeatherInfo(val temp: String, val city: String, val icon: String = "Cloud")
}
