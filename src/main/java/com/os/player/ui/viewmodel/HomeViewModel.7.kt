package com.os.player.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.local.SessionManager
import com.os.player.data.repository.HomeRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    enum class SyncState {
        IDLE, REFRESHING_CONFIG, UPDATING_LIVE, UPDATING_VOD, UPDATING_SERIES, COMPLETED, ERROR
    }

    private val _isLiveLoading = MutableStateFlow(false)
    private val _isVodLoading = MutableStateFlow(false)
    private val _isSeriesLoading = MutableStateFlow(false)
    private val _isSyncing = MutableStateFlow(false)
    private val _syncState = MutableStateFlow(SyncState.IDLE)
    private val _error = MutableStateFlow<String?>(null)

    /**
     * Full playlist synchronization pipeline.
     * Order: config → user info → live → VOD → series.
     */
    fun fullSync() {
        viewModelScope.launch {
            try {
                _error.value = null
                _syncState.value = SyncState.REFRESHING_CONFIG
                _isSyncing.value = true
                // All three sections start as loading; each flag is cleared when its own stage
                // finishes.
                _isLiveLoading.value = true
                _isVodLoading.value = true
                _isSeriesLoading.value = true

                // 1. Refresh panel configuration
                try {
                    // Config and user-info failures are only logged, so the stream syncs still
                    // run.
                    refreshPanelConfig()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // 2. Refresh regional weather
                fetchRegionalWeather(force = true)

                // 3. Refresh user info
                try {
                    homeRepository.refreshUserInfo()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // 4. Sync live stream categories + streams
                _syncState.value = SyncState.UPDATING_LIVE
                _isLiveLoading.value = true
                homeRepository.syncCategories("get_live_categories")
                // getOrThrow turns a failed Result into an exception, which skips the remaining
                // stages and the update timestamp and lands in the ERROR branch.
                homeRepository.syncLiveStreams().getOrThrow()
                _isLiveLoading.value = false

                // 5. Sync VOD categories + streams
                _syncState.value = SyncState.UPDATING_VOD
                _isVodLoading.value = true
                homeRepository.syncCategories("get_vod_categories")
                homeRepository.syncVodStreams().getOrThrow()
                _isVodLoading.value = false

                // 6. Sync series categories + series
                _syncState.value = SyncState.UPDATING_SERIES
                _isSeriesLoading.value = true
                homeRepository.syncCategories("get_series_categories")
                delay(500)
                homeRepository.syncAllSeries().getOrThrow()
                _isSeriesLoading.value = false

                // Record a successful full update.
                sessionManager.saveUpdateTimestamp(System.currentTimeMillis())

                _syncState.value = SyncState.COMPLETED
                // COMPLETED stays visible for 1.5 s before returning to IDLE.
                delay(1500)
                _syncState.value = SyncState.IDLE

            } catch (e: Exception) {
                e.printStackTrace()
                _syncState.value = SyncState.ERROR
                // substringAfter returns the whole message when ": " is absent, so "IOException:
                // timeout" becomes "timeout" and a plain "timeout" stays as is; a null message
                // falls back to the fixed text.
                val errMsg = e.message?.substringAfter(": ") ?: e.message ?: "Bağlantı hatası"
                _error.value = "Güncelleme Hatası: $errMsg"
            } finally {
                // Runs on every exit, so no loading flag stays set after an error.
                _isSyncing.value = false
                _isLiveLoading.value = false
                _isVodLoading.value = false
                _isSeriesLoading.value = false
            }
        }
    }
}
