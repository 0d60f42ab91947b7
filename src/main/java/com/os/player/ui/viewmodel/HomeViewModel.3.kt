package com.os.player.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.os.player.data.models.Account
import com.os.player.data.models.Category
import com.os.player.data.models.Channel
import com.os.player.data.models.EpgEntry
import com.os.player.data.models.Movie
import com.os.player.data.models.Notification
import com.os.player.data.models.Series
import com.os.player.data.models.ServerInfo
import com.os.player.data.models.TmdbMovieDetail
import com.os.player.data.models.TmdbTvDetail
import com.os.player.data.models.UserInfo
import com.os.player.data.models.VodInfoResponse
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Holds the home screen state as StateFlows. Flows built with SharingStarted.Eagerly start
 * collecting when the ViewModel is created and stop only when viewModelScope is cancelled.
 */
class HomeViewModel(private val repository: IptvRepository, private val omdbFetcher: AllCategoriesTvFetcher, private val tmdbFetcher: AllCategoriesTvFetcher, private val settingsRepository: SettingsRepositoryImpl) : ViewModel() {

    enum class SyncState {
        IDLE,
        REFRESHING_CONFIG,
        UPDATING_LIVE,
        UPDATING_VOD,
        UPDATING_SERIES,
        COMPLETED,
        ERROR
    }

    val syncState: StateFlow<SyncState> = MutableStateFlow(SyncState.IDLE)
    /**
     * True only for the in-progress states, REFRESHING_CONFIG through UPDATING_SERIES. IDLE,
     * COMPLETED and ERROR all count as not syncing. The initial false matches the IDLE start.
     */
    val isSyncing: StateFlow<Boolean> = syncState.map { it != SyncState.IDLE && it != SyncState.COMPLETED && it != SyncState.ERROR }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Stays empty until the repository emits, so an empty list can mean either not loaded yet or
     * no categories.
     */
    val liveCategories: StateFlow<List<Category>> = repository.liveCategories.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val vodCategories: StateFlow<List<Category>> = repository.vodCategories.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val seriesCategories: StateFlow<List<Category>> = repository.seriesCategories.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    // Use empty objects as placeholders until account data is applied.
    val userInfo: StateFlow<UserInfo> = MutableStateFlow(UserInfo())
    val serverInfo: StateFlow<ServerInfo> = MutableStateFlow(ServerInfo())
    val activeAccountName: StateFlow<String> = MutableStateFlow("")
    val accounts: StateFlow<List<Account>> = repository.accounts.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    
    val allLiveStreams: StateFlow<List<Channel>> = MutableStateFlow<List<Channel>>(emptyList())
    val allVodStreams: StateFlow<List<Movie>> = MutableStateFlow<List<Movie>>(emptyList())
    val allSeriesItems: StateFlow<List<Series>> = MutableStateFlow<List<Series>>(emptyList())
    
    // Category selection, search queries and sort orders
    val selectedLiveCategoryId: StateFlow<String> = MutableStateFlow("")
    val selectedVodCategoryId: StateFlow<String> = MutableStateFlow("")
    val selectedSeriesCategoryId: StateFlow<String> = MutableStateFlow("")
    val vodSearchQuery: StateFlow<String> = MutableStateFlow("")
    val vodSortOrder: StateFlow<VodsSortOrder> = MutableStateFlow(VodsSortOrder.DEFAULT)
    val seriesSearchQuery: StateFlow<String> = MutableStateFlow("")
    val notifications: StateFlow<List<Notification>> = repository.notifications
    /**
     * Reads 0 until the repository's first emission.
     */
    val unreadCount: StateFlow<Int> = repository.unreadCount
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    val seriesSortOrder: StateFlow<VodsSortOrder> = MutableStateFlow(VodsSortOrder.DEFAULT)
    val liveSearchQuery: StateFlow<String> = MutableStateFlow("")
    val liveSortOrder: StateFlow<VodsSortOrder> = MutableStateFlow(VodsSortOrder.DEFAULT)

    // Session-only category unlocks
    val sessionUnlockedVodCategoryIds: StateFlow<Set<String>> = MutableStateFlow<Set<String>>(emptySet())
    val sessionUnlockedSeriesCategoryIds: StateFlow<Set<String>> = MutableStateFlow<Set<String>>(emptySet())
    val sessionUnlockedLiveCategoryIds: StateFlow<Set<String>> = MutableStateFlow<Set<String>>(emptySet())

    // Category Edit Mode (session-only)
    private val _isLiveEditMode = MutableStateFlow(false)
    val isLiveEditMode: StateFlow<Boolean> = _isLiveEditMode.asStateFlow()
    /**
     * Not persisted, so edit mode starts off again whenever the ViewModel is recreated.
     */
    fun setLiveEditMode(enabled: Boolean) { _isLiveEditMode.value = enabled }

    val currentLiveStreams: StateFlow<List<Channel>> = MutableStateFlow<List<Channel>>(emptyList())
    val currentVodStreams: StateFlow<List<Movie>> = MutableStateFlow<List<Movie>>(emptyList())
    val currentSeries: StateFlow<List<Series>> = MutableStateFlow<List<Series>>(emptyList())
    
    val selectedVodInfo: StateFlow<VodInfoResponse?> = MutableStateFlow<VodInfoResponse?>(null)
    val selectedSeriesInfo: StateFlow<JsonObject?> = MutableStateFlow<JsonObject?>(null)

    // Delegating from central EpgManager for global list state
    val epgEntries: StateFlow<List<EpgEntry>> = com.os.player.util.EpgManager.epgEntries
    /**
     * Backed by EpgManager, so every ViewModel instance sees the same EPG list and loading flag.
     */
    val isEpgLoading: StateFlow<Boolean> = com.os.player.util.EpgManager.isEpgLoading
    
    val error: StateFlow<String> = MutableStateFlow("")
    private val _accountSyncMessage = MutableStateFlow<String?>(null)
    val accountSyncMessage: StateFlow<String?> = _accountSyncMessage.asStateFlow()
    /**
     * Null means no pending message. Clearing it lets the same text be shown again on its next
     * emission.
     */
    fun clearAccountSyncMessage() { _accountSyncMessage.value = null }
    /** Last dashboard card the user selected. */
    var lastDashboardCardSelected: String? = null
    /** Whether the expiry warning has already been shown. */
    var hasShownExpiryWarning = false

    // Detail logos
    val currentVodLogo: StateFlow<String> = MutableStateFlow("")
    val currentSeriesLogo: StateFlow<String> = MutableStateFlow("")
    
    // TMDB Detailed Info
    val currentTmdbMovie: StateFlow<TmdbMovieDetail?> = MutableStateFlow<TmdbMovieDetail?>(null)
    val currentTmdbTv: StateFlow<TmdbTvDetail?> = MutableStateFlow<TmdbTvDetail?>(null)
    val currentVodId: StateFlow<Int> = MutableStateFlow(0)
    val currentVodInfoId: StateFlow<String> = MutableStateFlow("")  // Tracks which vodId the current info belongs to
    val currentSeriesInfoId: StateFlow<String> = MutableStateFlow("") // Tracks which seriesId the current info belongs to
    val currentSeriesId: StateFlow<Int> = MutableStateFlow(0)
    val isLiveLoading: StateFlow<Boolean> = MutableStateFlow(false)
    /**
     * No replay and no buffer. A logout emitted while nothing collects is lost, and emit suspends
     * until every current collector has taken it.
     */
    private val _logoutEvent = MutableSharedFlow<Unit>()
    val logoutEvent: SharedFlow<Unit> = _logoutEvent.asSharedFlow()

    val isVodLoading: StateFlow<Boolean> = MutableStateFlow(false)
    val isSeriesLoading: StateFlow<Boolean> = MutableStateFlow(false)
    val currentTmdbSeason: StateFlow<JsonObject?> = MutableStateFlow<JsonObject?>(null)

    // In-memory cache for resolved clean titles
    // Maps original title string -> cleaned title string
    private val cleanTitleCache = mutableMapOf<String, String>()
    
    // Observable map of all resolved titles for proactive UI updates
    private val _resolvedCleanNames = MutableStateFlow<Map<String, String>>(emptyMap())
    val resolvedCleanNames: StateFlow<Map<String, String>> = _resolvedCleanNames.asStateFlow()
    
    /**
     * Returns null both for a null input and for a name that has not been resolved yet. Callers
     * cannot tell these two cases apart.
     */
    fun getCleanName(originalName: String?): String? {
        if (originalName == null) return null
        return synchronized(cleanTitleCache) { cleanTitleCache[originalName] }
    }

    /** Clears the cached clean titles and the observable map of resolved names. */
    fun clearCleanNameCache() {
        synchronized(cleanTitleCache) { cleanTitleCache.clear() }
        // The cache and the observable map are reset one after the other. A reader between the two
        // steps can see an empty cache while the old map is still published.
        _resolvedCleanNames.value = emptyMap()
    }

    // True if any character belongs to one of the listed non-Latin script blocks.
    private fun isNonLatin(text: String): Boolean {
        // Checks each UTF-16 char on its own. Code points outside the Basic Multilingual Plane
        // fall into surrogate blocks and are not matched. One listed character is enough, so
        // "Movie 映画" returns true, and an empty string returns false.
        return text.any { c ->
            val block = Character.UnicodeBlock.of(c)
            block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
            block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
            block == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT ||
            block == Character.UnicodeBlock.HANGUL_SYLLABLES ||
            block == Character.UnicodeBlock.HANGUL_JAMO ||
            block == Character.UnicodeBlock.ARABIC ||
            block == Character.UnicodeBlock.THAI ||
            block == Character.UnicodeBlock.HEBREW ||
            block == Character.UnicodeBlock.DEVANAGARI ||
            block == Character.UnicodeBlock.BENGALI ||
            block == Character.UnicodeBlock.HIRAGANA ||
            block == Character.UnicodeBlock.KATAKANA
        }
    }

}
