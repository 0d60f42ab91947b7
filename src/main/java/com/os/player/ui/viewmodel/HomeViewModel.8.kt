package com.os.player.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import com.os.player.data.local.SessionManager
import com.os.player.data.repository.HomeRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    enum class SyncState {
        IDLE, REFRESHING_CONFIG, UPDATING_LIVE, UPDATING_VOD, UPDATING_SERIES, COMPLETED, ERROR
    }

    private val _syncState = MutableStateFlow(SyncState.IDLE)

    private val _isSyncing = MutableStateFlow(false)

    private val _isLiveLoading = MutableStateFlow(false)

    private val _isVodLoading = MutableStateFlow(false)

    private val _isSeriesLoading = MutableStateFlow(false)

    // Re-syncs config, user info and all content silently, reporting progress via the loading flags.
    private suspend fun safeSyncAfterSwitch() {
        try {
            _syncState.value = SyncState.REFRESHING_CONFIG
            _isSyncing.value = true
            _isLiveLoading.value = true
            _isVodLoading.value = true
            // All three section flags are set at the start so sections not yet reached still show
            // loading. Each step clears only its own flag.
            _isSeriesLoading.value = true

            // Step 1: Panel Config Sessiz Güncelle
            try {
                // Each step catches its own failure and only logs it, so later steps still run.
                refreshPanelConfig()
            } catch (e: Exception) {
                Log.w("HomeViewModel", "Panel config güncellenemedi (sessiz): ${e.message}")
            }

            // Step 2: Hava Durumu Sessiz Güncelle
            fetchRegionalWeather(force = true)

            // Step 3: UserInfo Sessiz Güncelle
            try {
                homeRepository.refreshUserInfo()
            } catch (e: Exception) {
                Log.w("HomeViewModel", "UserInfo güncellenemedi (sessiz): ${e.message}")
            }

            // Step 4: Canlı TV Sessiz Güncelle
            _syncState.value = SyncState.UPDATING_LIVE
            _isLiveLoading.value = true
            try {
                homeRepository.syncCategories("get_live_categories")
                homeRepository.syncLiveStreams()
            } catch (e: Exception) {
                Log.w("HomeViewModel", "Canlı sync başarısız (sessiz): ${e.message}")
            }
            _isLiveLoading.value = false

            // Step 5: VOD Sessiz Güncelle
            _syncState.value = SyncState.UPDATING_VOD
            _isVodLoading.value = true
            try {
                homeRepository.syncCategories("get_vod_categories")
                homeRepository.syncVodStreams()
            } catch (e: Exception) {
                Log.w("HomeViewModel", "VOD sync başarısız (sessiz): ${e.message}")
            }
            _isVodLoading.value = false

            // Step 6: Seri Sessiz Güncelle
            _syncState.value = SyncState.UPDATING_SERIES
            _isSeriesLoading.value = true
            try {
                homeRepository.syncCategories("get_series_categories")
                delay(500)
                homeRepository.syncAllSeries()
            } catch (e: Exception) {
                Log.w("HomeViewModel", "Dizi sync başarısız (sessiz): ${e.message}")
            }
            _isSeriesLoading.value = false

            // Saved even when steps failed, because their errors are swallowed above.
            sessionManager.saveUpdateTimestamp(System.currentTimeMillis())
            _syncState.value = SyncState.COMPLETED
            // COMPLETED stays visible for 1.5 s before returning to IDLE.
            delay(1500)
            _syncState.value = SyncState.IDLE

        } catch (e: Exception) {
            // Reached only when a call without its own catch throws, such as the weather fetch or
            // the timestamp save. The remaining steps are then skipped, and the state returns to
            // IDLE rather than ERROR.
            Log.e("HomeViewModel", "safeSyncAfterSwitch genel hata (sessiz): ${e.message}")
            _syncState.value = SyncState.IDLE
        } finally {
            // Runs on every exit, including cancellation during a delay, so no loading flag is
            // left set.
            _isSyncing.value = false
            _isLiveLoading.value = false
            _isVodLoading.value = false
            _isSeriesLoading.value = false
        }
    }

}
