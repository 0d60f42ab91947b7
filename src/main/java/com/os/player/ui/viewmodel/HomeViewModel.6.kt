package com.os.player.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.local.SessionManager
import com.os.player.data.repository.HomeRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    enum class SyncState {
        IDLE,
        REFRESHING_CONFIG,
        UPDATING_LIVE,
        UPDATING_VOD,
        UPDATING_SERIES,
        COMPLETED,
        ERROR
    }

    // --- ESTADOS DE SINCRONIZAÇÃO E LOADING ---
    private val _syncState = MutableStateFlow(SyncState.IDLE)

    private val _isSyncing = MutableStateFlow(false)

    private val _isLiveLoading = MutableStateFlow(false)

    private val _isVodLoading = MutableStateFlow(false)

    private val _isSeriesLoading = MutableStateFlow(false)

    // --- LÓGICA DE SINCRONIZAÇÃO ---

    private fun checkAndAutoSync() {
        viewModelScope.launch {
            _syncState.value = SyncState.REFRESHING_CONFIG

            // 1. Refresh the panel config
            delay(500)
            try {
                try {
                    // A config failure is logged and the rest of the refresh still runs.
                    refreshPanelConfig()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // 2. Standard update logic
                val lastUpdate = sessionManager.lastUpdateTimestamp.first()
                // Full sync once the last one is older than a day
                if (System.currentTimeMillis() - lastUpdate > 24 * 60 * 60 * 1000L) {
                    // Reached when more than 86,400,000 ms have passed since the saved timestamp.
                    // Progress then shows through the loading flags, not syncState.
                    _syncState.value = SyncState.IDLE
                    backgroundSync()
                } else {
                    try {
                        homeRepository.refreshUserInfo()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    fetchRegionalWeather()

                    _syncState.value = SyncState.IDLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _syncState.value = SyncState.IDLE
            }
        }
    }

    /**
     * Runs the full sync; any failure from the category or stream calls propagates to the caller's
     * outer catch.
     */
    private suspend fun backgroundSync() {
        try {
            // Saved before the sync starts, so a failed sync still counts as done and the next
            // full run waits another day.
            sessionManager.saveUpdateTimestamp(System.currentTimeMillis())
        } catch (e: Exception) {}
        _isSyncing.value = true
        _isLiveLoading.value = true
        _isVodLoading.value = true
        _isSeriesLoading.value = true

        try {
            try {
                refreshPanelConfig()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            fetchRegionalWeather()

            try {
                homeRepository.refreshUserInfo()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            homeRepository.syncCategories("get_live_categories")
            homeRepository.syncCategories("get_vod_categories")
            homeRepository.syncCategories("get_series_categories")
            
            // Each flag clears as its section finishes; if one throws, the later sections never
            // run.
            homeRepository.syncLiveStreams()
            _isLiveLoading.value = false
            
            homeRepository.syncVodStreams()
            _isVodLoading.value = false
            
            homeRepository.syncAllSeries()
            _isSeriesLoading.value = false
            
        } finally {
            // Clears every flag even when a sync call throws, so no spinner is left running.
            _isSyncing.value = false
            _isLiveLoading.value = false
            _isVodLoading.value = false
            _isSeriesLoading.value = false
        }
    }

}
