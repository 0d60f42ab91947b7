/*
 * Backs the settings screen by exposing persisted preferences from SessionManager as StateFlows
 * and writing changes back through coroutines that return at once. It also runs the app-update
 * flow. checkForUpdates asks the panel API for the latest Android version and fills latestApkInfo
 * and updateMessage. downloadAndInstall then streams the APK to local storage, maps each
 * DownloadState onto the progress, busy-flag and message flows, and hands the finished file to the
 * installer. Both update steps share isCheckingUpdate, downloadProgress and updateMessage, so the
 * UI watches one set of flows for the whole update. clearSelectedCaches wipes whichever
 * watch-history and favorite tables the caller picks.
 */
package com.os.player.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.R
import com.os.player.data.api.PanelApi
import com.os.player.data.local.ChannelDao
import com.os.player.data.local.EpisodeProgressDao
import com.os.player.data.local.MovieDao
import com.os.player.data.local.SeriesDao
import com.os.player.data.local.SessionManager
import com.os.player.data.models.ApkInfo
import com.os.player.service.ApkDownloader
import com.os.player.service.DownloadState
import com.os.player.utils.DeviceInfoUtil
import com.os.player.utils.PackageUtils
import com.os.player.utils.UltraStableDeviceId
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val panelApi: PanelApi,
    private val sessionManager: SessionManager,
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val episodeProgressDao: EpisodeProgressDao,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Starts at "1.1.0" and nothing in this class changes it; checkForUpdates compares against the
     * same literal.
     */
    private val _currentVersion = MutableStateFlow("1.1.0")
    val currentVersion = _currentVersion.asStateFlow()

    private val _latestApkInfo = MutableStateFlow<ApkInfo?>(null)
    val latestApkInfo = _latestApkInfo.asStateFlow()

    private val _isCheckingUpdate = MutableStateFlow(false)
    val isCheckingUpdate = _isCheckingUpdate.asStateFlow()

    private val _updateMessage = MutableStateFlow<String?>(null)
    val updateMessage = _updateMessage.asStateFlow()

    /**
     * -1 means no download is in progress; Downloading states set the reported progress, and Idle,
     * Success and Error reset it to -1.
     */
    private val _downloadProgress = MutableStateFlow(-1)
    val downloadProgress = _downloadProgress.asStateFlow()

    /**
     * Device id and key are computed once at construction and never refreshed by this class.
     */
    private val _deviceId = MutableStateFlow(UltraStableDeviceId.generate(context))
    val deviceId = _deviceId.asStateFlow()

    private val _deviceKey = MutableStateFlow(DeviceInfoUtil.generateDeviceKey(context))
    val deviceKey = _deviceKey.asStateFlow()

    /**
     * Each preference flow is shared in viewModelScope and kept alive for 5000 ms after the last
     * subscriber leaves, so a short gap between collectors does not restart the upstream. The
     * third argument is what the UI sees until the store emits, e.g. a null status, 0 days left,
     * TMDB on, limits of 30.
     */
    val deviceStatus = sessionManager.getDeviceStatus()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val deviceDaysLeft = sessionManager.getDeviceDaysLeft()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val uiMode = sessionManager.getUiMode()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val scalingFactor = sessionManager.getScalingFactor()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val tmdbEnabled = sessionManager.getTmdbUserEnabled()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val tmdbDataLanguage = sessionManager.getTmdbDataLanguage()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val parentalPin = sessionManager.getParentalPin()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val parentalEditProtected = sessionManager.getParentalEditProtected()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val parentalSettingsProtected = sessionManager.getParentalSettingsProtected()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Flag to avoid showing the update popup multiple times in one session
    private val _hasShownUpdatePopup = MutableStateFlow(false)
    val hasShownUpdatePopup = _hasShownUpdatePopup.asStateFlow()

    val recentlyAddedLimit = sessionManager.getRecentlyAddedLimit()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 30)

    val recentlyWatchedLimit = sessionManager.getRecentlyWatchedLimit()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 30)

    /**
     * Every setter launches in viewModelScope and returns immediately; the new value reaches the
     * UI only when the matching SessionManager flow re-emits.
     */
    fun setUiMode(mode: Int) {
        viewModelScope.launch {
            sessionManager.saveUiMode(mode)
        }
    }

    fun setScalingFactor(factor: Float?) {
        viewModelScope.launch {
            sessionManager.saveScalingFactor(factor)
        }
    }

    fun setTmdbEnabled(enabled: Boolean) {
        viewModelScope.launch {
            sessionManager.setTmdbUserEnabled(enabled)
        }
    }

    fun setTmdbDataLanguage(langCode: String?) {
        viewModelScope.launch {
            sessionManager.setTmdbDataLanguage(langCode)
        }
    }

    fun setParentalPin(pin: String) {
        viewModelScope.launch {
            sessionManager.saveParentalPin(pin)
        }
    }

    fun setParentalEditProtected(enabled: Boolean) {
        viewModelScope.launch {
            sessionManager.saveParentalEditProtected(enabled)
        }
    }

    fun setParentalSettingsProtected(enabled: Boolean) {
        viewModelScope.launch {
            sessionManager.saveParentalSettingsProtected(enabled)
        }
    }

    /**
     * The setter is private, so only checkForUpdatesOnce changes it, and it stays true for the
     * life of this ViewModel.
     */
    var hasCheckedForUpdates = false
        private set

    /**
     * The flag is set before the check starts, so later calls return early even if that check
     * fails. Calling checkForUpdates directly still runs a fresh check.
     */
    fun checkForUpdatesOnce() {
        if (hasCheckedForUpdates) return
        hasCheckedForUpdates = true
        checkForUpdates()
    }

    fun markUpdatePopupShown() {
        _hasShownUpdatePopup.value = true
    }

    /**
     * Clears the previous message and raises the busy flag before the network call, so the UI
     * shows only this check's outcome.
     */
    fun checkForUpdates() {
        viewModelScope.launch {
            _isCheckingUpdate.value = true
            _updateMessage.value = null
            try {
                // If the call throws, the catch puts the exception message into updateMessage and
                // leaves latestApkInfo as it was; finally always lowers the busy flag.
                val config = panelApi.getVersion("android")
                val version = config.version
                // ApkInfo is built only when the remote version is non-null and
                // PackageUtils.isCurrentVersionOlder returns true for "1.1.0" against it. A null
                // version, or a false result, clears latestApkInfo instead.
                if (version != null && PackageUtils.isCurrentVersionOlder("1.1.0", version)) {
                    // The update URL comes from the same response, and the third ApkInfo argument
                    // is passed as 0L.
                    _latestApkInfo.value = ApkInfo(version, config.updateUrl, 0L)
                    _updateMessage.value = "Yeni versiyon (v$version) mevcut!"
                } else {
                    _latestApkInfo.value = null
                    _updateMessage.value = "Uygulamanız güncel. (v1.1.0)"
                }
            } catch (e: Exception) {
                _updateMessage.value = "Hata: ${e.message}"
            } finally {
                _isCheckingUpdate.value = false
            }
        }
    }

    fun downloadAndInstall(url: String) {
        viewModelScope.launch {
            // getExternalFilesDir returns null when external storage is unavailable, so the app
            // cache directory is used instead; mkdirs makes sure the chosen directory exists.
            val dir = context.getExternalFilesDir(null) ?: context.cacheDir
            dir.mkdirs()
            val targetFile = File(dir, "os_player_update.apk")
            // Removes a file left from an earlier download before a new one is written under the
            // same name.
            if (targetFile.exists()) targetFile.delete()

            // collect suspends this coroutine until the download flow completes and handles each
            // state in the order it arrives.
            ApkDownloader.downloadFile(url, targetFile).collect { state: DownloadState ->
                when (state) {
                    is DownloadState.Idle -> {
                        _downloadProgress.value = -1
                    }
                    is DownloadState.Downloading -> {
                        // Downloading raises the same busy flag the version check uses; e.g.
                        // progress 42 sets downloadProgress to 42 and formats 42 into the progress
                        // string.
                        _isCheckingUpdate.value = true
                        _downloadProgress.value = state.progress
                        _updateMessage.value = context.getString(R.string.update_downloading_progress, state.progress)
                    }
                    is DownloadState.Success -> {
                        _isCheckingUpdate.value = false
                        _downloadProgress.value = -1
                        // The installer's Boolean result picks which message is shown; the busy
                        // flag and progress are already reset by this point.
                        val success = PackageUtils.installApk(context, state.file)
                        _updateMessage.value = if (success) context.getString(R.string.update_installing) else context.getString(R.string.update_install_failed)
                    }
                    is DownloadState.Error -> {
                        _isCheckingUpdate.value = false
                        _downloadProgress.value = -1
                        // Only the exception message is formatted into the error string, and the
                        // busy flag and progress are reset as in the Success case.
                        _updateMessage.value = context.getString(R.string.update_download_error, state.exception.message)
                    }
                }
            }
        }
    }

    fun saveRecentlyAddedLimit(limit: Int) {
        viewModelScope.launch {
            sessionManager.saveRecentlyAddedLimit(limit)
        }
    }

    fun saveRecentlyWatchedLimit(limit: Int) {
        viewModelScope.launch {
            sessionManager.saveRecentlyWatchedLimit(limit)
        }
    }

    /**
     * Each flag works on its own, and the selected DAO calls run one after another in this order.
     * onComplete is called only after all of them finish, on the viewModelScope dispatcher; if any
     * call throws, onComplete is skipped.
     */
    fun clearSelectedCaches(
        liveRecent: Boolean,
        movieRecent: Boolean,
        seriesRecent: Boolean,
        liveFav: Boolean,
        movieFav: Boolean,
        seriesFav: Boolean,
        onComplete: () -> Unit
    ) {
        viewModelScope.launch {
            if (liveRecent) channelDao.clearAllRecentlyWatched()
            if (movieRecent) movieDao.clearAllRecentlyWatched()
            // Clearing series history also clears every stored episode progress entry, so resume
            // positions go with it.
            if (seriesRecent) {
                seriesDao.clearAllRecentlyWatched()
                episodeProgressDao.clearAll()
            }
            if (liveFav) channelDao.clearAllFavorites()
            if (movieFav) movieDao.clearAllFavorites()
            if (seriesFav) seriesDao.clearAllFavorites()
            onComplete()
        }
    }
}
