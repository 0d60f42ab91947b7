package com.os.player.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.local.SessionManager
import com.os.player.data.models.Category
import com.os.player.data.repository.HomeRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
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

    private val _syncState = MutableStateFlow(SyncState.IDLE)
    private val _liveCategories = MutableStateFlow<List<Category>>(emptyList())
    private val _vodCategories = MutableStateFlow<List<Category>>(emptyList())
    private val _error = MutableStateFlow<String?>(null)
    private val _isLiveLoading = MutableStateFlow(false)
    private val _isVodLoading = MutableStateFlow(false)
    private val _isSeriesLoading = MutableStateFlow(false)

    /** Full VOD refresh: categories, streams and the update timestamp. */
    fun syncVodOnly() {
        viewModelScope.launch {
            try {
                // Clears any earlier message so a stale error is not shown during this run.
                _error.value = null
                _syncState.value = SyncState.UPDATING_VOD
                _isVodLoading.value = true
                homeRepository.syncCategories("get_vod_categories")
                // getOrThrow turns a failed Result into an exception, so the timestamp below is
                // saved only after both steps succeed.
                homeRepository.syncVodStreams().getOrThrow()
                sessionManager.saveUpdateVodTimestamp(System.currentTimeMillis())
                _syncState.value = SyncState.COMPLETED
                // COMPLETED stays visible for 1.5 s before returning to IDLE.
                delay(1500)
                _syncState.value = SyncState.IDLE
            } catch (e: Exception) {
                e.printStackTrace()
                // Failures are reported through _error; the state goes back to IDLE, not ERROR.
                _syncState.value = SyncState.IDLE
                _error.value = "Filmler Güncellenemedi"
            } finally {
                _isVodLoading.value = false
            }
        }
    }

    /** Full Series refresh: categories, series and the update timestamp. */
    fun syncSeriesOnly() {
        viewModelScope.launch {
            try {
                _error.value = null
                _syncState.value = SyncState.UPDATING_SERIES
                _isSeriesLoading.value = true
                homeRepository.syncCategories("get_series_categories")
                homeRepository.syncAllSeries().getOrThrow()
                sessionManager.saveUpdateSeriesTimestamp(System.currentTimeMillis())
                _syncState.value = SyncState.COMPLETED
                delay(1500)
                _syncState.value = SyncState.IDLE
            } catch (e: Exception) {
                e.printStackTrace()
                _syncState.value = SyncState.IDLE
                _error.value = "Diziler Güncellenemedi"
            } finally {
                _isSeriesLoading.value = false
            }
        }
    }

    /** Sync live content on demand, only when no live categories are loaded yet. */
    fun syncLiveOnDemand() {
        // Skips the call while a live sync is already marked as loading.
        if (_isLiveLoading.value) return
        viewModelScope.launch {
            // Checked inside the coroutine, so categories loaded before it starts prevent a second
            // download.
            if (_liveCategories.value.isNotEmpty()) return@launch
            _isLiveLoading.value = true
            homeRepository.syncCategories("get_live_categories")
            homeRepository.syncLiveStreams()
            _isLiveLoading.value = false
        }
    }

    /** Sync VOD content on demand, only when no VOD categories are loaded yet. */
    fun syncVodOnDemand() {
        // Skips the call while a VOD sync is already marked as loading.
        if (_isVodLoading.value) return
        viewModelScope.launch {
            if (_vodCategories.value.isNotEmpty()) return@launch
            _isVodLoading.value = true
            homeRepository.syncCategories("get_vod_categories")
            homeRepository.syncVodStreams()
            _isVodLoading.value = false
        }
    }
}
