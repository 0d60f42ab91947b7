/*
 * Holds the state behind the home, live, movie and series screens. In init, DAO and session flows
 * are collected into MutableStateFlows, and the UI reads their read-only views plus three filtered
 * lists built by combining them. The sync methods (startup auto sync, full sync, per-section sync,
 * on-demand sync and the silent re-sync after an account switch) make HomeRepository refill the
 * local tables, and the new rows come back through those same collectors. fetchVodInfo and
 * fetchSeriesInfo load a panel detail, resolve a TMDB id, fetch TMDB detail and logo with an
 * English fallback, and keep results in per-id maps that getTmdbLanguageTag empties when the
 * language changes. switchAccountValidated runs these steps in order: panel config, login, expiry
 * check, saving the session, clearing the tables, then a silent re-sync.
 */
package com.os.player.ui.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.os.player.data.api.PanelApi
import com.os.player.data.local.CategoryDao
import com.os.player.data.local.ChannelDao
import com.os.player.data.local.EpisodeProgress
import com.os.player.data.local.EpisodeProgressDao
import com.os.player.data.local.MovieDao
import com.os.player.data.local.SeriesDao
import com.os.player.data.local.SessionManager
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
import com.os.player.data.repository.AuthException
import com.os.player.data.repository.DeviceSyncRepository
import com.os.player.data.repository.HomeRepository
import com.os.player.data.repository.LoginRepository
import com.os.player.utils.DeviceInfoUtil
import com.os.player.utils.UltraStableDeviceId
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hilt builds this with its repositories, DAOs and session store. The context is the application
 * context, so keeping it for the ViewModel's lifetime does not hold on to an activity.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val homeRepository: HomeRepository,
    internal val categoryDao: CategoryDao,
    internal val channelDao: ChannelDao,
    internal val movieDao: MovieDao,
    internal val seriesDao: SeriesDao,
    private val episodeProgressDao: EpisodeProgressDao,
    private val sessionManager: SessionManager,
    private val panelApi: PanelApi,
    private val loginRepository: LoginRepository,
    private val deviceSyncRepository: DeviceSyncRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Progress of whichever sync is running, published through syncState. The multi-step syncs
     * move from REFRESHING_CONFIG through UPDATING_LIVE, UPDATING_VOD and UPDATING_SERIES to
     * COMPLETED, hold that for 1.5 s, then return to IDLE. ERROR is written only by fullSync and
     * stays until another sync writes the state.
     */
    enum class SyncState {
        IDLE,
        REFRESHING_CONFIG,
        UPDATING_LIVE,
        UPDATING_VOD,
        UPDATING_SERIES,
        COMPLETED,
        ERROR,
    }

    // In-flight detail fetch jobs, together with the id each one is fetching.
    private var currentSeriesFetchJob: Job? = null
    /**
     * fetchSeriesInfo compares this id with its argument and returns early while the job is still
     * active. A repeated tap on the same series therefore keeps the running fetch instead of
     * cancelling and restarting it. The VOD pair below follows the same rule in fetchVodInfo.
     */
    private var currentSeriesIdFetching: String? = null
    private var currentVodFetchJob: Job? = null
    private var currentVodIdFetching: String? = null
    // Active Language
    private var lastUsedLanguageTag: String? = null
    // Panel'den gelen ve kullanıcının seçtiği TMDB dil kodu
    internal var panelTmdbLanguage: String? = null // Örn: "tr-TR" veya "en-US"
    /**
     * When this is non-blank, getTmdbLanguageTag prefers it over panelTmdbLanguage and maps it
     * through tmdbIsoToLocale, so "tr" becomes "tr-TR".
     */
    internal var userTmdbDataLanguage: String? = null // Örn: "tr"
    /**
     * Every sync method writes this. Failed per-section syncs set IDLE rather than ERROR, so the
     * UI must read error to tell a failure from a plain finish.
     */
    private val _syncState = MutableStateFlow(SyncState.IDLE)
    val syncState = _syncState.asStateFlow()

    /**
     * Only backgroundSync, fullSync and safeSyncAfterSwitch set this to true, and each resets it
     * in a finally block, so it never stays true after one of them ends, even by an exception.
     */
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing = _isSyncing.asStateFlow()

    /**
     * Starts as true and then follows getTmdbUserEnabled from init. Until the first emission
     * arrives, TMDB lookups run. When false, it stops clean-name lookups and the TMDB part of
     * movie, series and season fetches, and fetchSeriesInfo clears the TMDB flows.
     */
    internal var tmdbUserEnabled: Boolean = true

    private fun isTmdbEnabled(): Boolean = tmdbUserEnabled

    /**
     * These backing flows are internal rather than private because the collector objects built in
     * init and observeCategories receive the whole ViewModel. The on-demand syncs test these
     * category lists for emptiness to decide whether to load anything.
     */
    internal val _liveCategories = MutableStateFlow<List<Category>>(emptyList())
    val liveCategories: StateFlow<List<Category>> = _liveCategories.asStateFlow()

    internal val _vodCategories = MutableStateFlow<List<Category>>(emptyList())
    val vodCategories: StateFlow<List<Category>> = _vodCategories.asStateFlow()

    internal val _seriesCategories = MutableStateFlow<List<Category>>(emptyList())
    val seriesCategories: StateFlow<List<Category>> = _seriesCategories.asStateFlow()

    internal val _userInfo = MutableStateFlow<UserInfo?>(null)
    val userInfo: StateFlow<UserInfo?> = _userInfo.asStateFlow()

    internal val _serverInfo = MutableStateFlow<ServerInfo?>(null)
    val serverInfo: StateFlow<ServerInfo?> = _serverInfo.asStateFlow()

    internal val _activeAccountName = MutableStateFlow<String?>(null)
    val activeAccountName: StateFlow<String?> = _activeAccountName.asStateFlow()

    internal val _accounts = MutableStateFlow<List<Account>>(emptyList())
    val accounts: StateFlow<List<Account>> = _accounts.asStateFlow()

    /**
     * The full channel list is slot 0 of currentLiveStreams. The filtered list is recomputed from
     * it whenever the DAO emits.
     */
    internal val _allLiveStreams = MutableStateFlow<List<Channel>>(emptyList())
    val allLiveStreams: StateFlow<List<Channel>> = _allLiveStreams.asStateFlow()

    internal val _allVodStreams = MutableStateFlow<List<Movie>>(emptyList())
    val allVodStreams: StateFlow<List<Movie>> = _allVodStreams.asStateFlow()

    internal val _allSeriesItems = MutableStateFlow<List<Series>>(emptyList())
    val allSeriesItems: StateFlow<List<Series>> = _allSeriesItems.asStateFlow()

    /**
     * A null id means no category is selected. fetchLiveStreams also clears the search text when
     * it sets this, while setLiveCategory leaves the search text alone.
     */
    private val _selectedLiveCategoryId = MutableStateFlow<String?>(null)
    val selectedLiveCategoryId: StateFlow<String?> = _selectedLiveCategoryId.asStateFlow()

    private val _selectedVodCategoryId = MutableStateFlow<String?>(null)
    val selectedVodCategoryId: StateFlow<String?> = _selectedVodCategoryId.asStateFlow()

    private val _selectedSeriesCategoryId = MutableStateFlow<String?>(null)
    val selectedSeriesCategoryId: StateFlow<String?> = _selectedSeriesCategoryId.asStateFlow()

    private val _vodSearchQuery = MutableStateFlow("")
    val vodSearchQuery: StateFlow<String> = _vodSearchQuery.asStateFlow()

    /**
     * RECENT holds only until preferredSortOrder first emits. The setters never write this flow;
     * observeSortOrder does.
     */
    internal val _vodSortOrder = MutableStateFlow(VodsSortOrder.RECENT)
    val vodSortOrder: StateFlow<VodsSortOrder> = _vodSortOrder.asStateFlow()

    private val _seriesSearchQuery = MutableStateFlow("")
    val seriesSearchQuery: StateFlow<String> = _seriesSearchQuery.asStateFlow()

    private val _notifications = MutableStateFlow<List<Notification>>(emptyList())
    val notifications: StateFlow<List<Notification>> = _notifications.asStateFlow()

    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount.asStateFlow()

    /**
     * Same rule as the VOD sort order. Only the SortOrderCollector started in observeSortOrder
     * writes this flow.
     */
    internal val _seriesSortOrder = MutableStateFlow(VodsSortOrder.RECENT)
    val seriesSortOrder: StateFlow<VodsSortOrder> = _seriesSortOrder.asStateFlow()

    private val _liveSearchQuery = MutableStateFlow("")
    val liveSearchQuery: StateFlow<String> = _liveSearchQuery.asStateFlow()

    /**
     * Live starts at DEFAULT, not RECENT, so live channels keep their stored order until the saved
     * preference arrives.
     */
    internal val _liveSortOrder = MutableStateFlow(VodsSortOrder.DEFAULT)
    val liveSortOrder: StateFlow<VodsSortOrder> = _liveSortOrder.asStateFlow()

    /**
     * Unlocked category ids live only in memory, so a new ViewModel starts with everything locked
     * again. Each set is slot 4 of its combined list, so unlocking a category refreshes that list
     * at once.
     */
    private val _sessionUnlockedVodCategoryIds = MutableStateFlow<Set<String>>(emptySet())
    val sessionUnlockedVodCategoryIds: StateFlow<Set<String>> = _sessionUnlockedVodCategoryIds.asStateFlow()

    private val _sessionUnlockedSeriesCategoryIds = MutableStateFlow<Set<String>>(emptySet())
    val sessionUnlockedSeriesCategoryIds: StateFlow<Set<String>> = _sessionUnlockedSeriesCategoryIds.asStateFlow()

    private val _sessionUnlockedLiveCategoryIds = MutableStateFlow<Set<String>>(emptySet())
    val sessionUnlockedLiveCategoryIds: StateFlow<Set<String>> = _sessionUnlockedLiveCategoryIds.asStateFlow()

    /**
     * Slot 5 of currentLiveStreams, so switching edit mode re-runs the live filtering.
     */
    private val _isLiveEditMode = MutableStateFlow(false)
    val isLiveEditMode: StateFlow<Boolean> = _isLiveEditMode.asStateFlow()
    fun setLiveEditMode(enabled: Boolean) { _isLiveEditMode.value = enabled }

    /**
     * combine over a list lets more than five flows feed one result, but the lambda gets an
     * untyped array, so each cast in LiveStreamsCombineTransform depends on the position in
     * this list. Reordering or inserting a flow means renumbering every values index. The order is
     * all channels, category, search, sort, unlocked ids, edit mode and the watched limit.
     */
    val currentLiveStreams: StateFlow<List<Channel>> = LiveStreamsCombineFlow(
        arrayOf(_allLiveStreams, _selectedLiveCategoryId, _liveSearchQuery, _liveSortOrder, _sessionUnlockedLiveCategoryIds, _isLiveEditMode, sessionManager.getRecentlyWatchedLimit())
    ).stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, emptyList())

    /**
     * The VOD list follows the same positional rule as the live list. Its slots are movies,
     * category, search, sort, unlocked ids, the recently-added limit and the recently-watched
     * limit. Kotlin initialises properties in declaration order, so these combined flows must stay
     * below the MutableStateFlows they read, or they would see null at construction. Eagerly
     * starts collecting at once, so the list is ready before any screen subscribes.
     */
    val currentVodStreams: StateFlow<List<Movie>> = VodStreamsCombineFlow(
        arrayOf(_allVodStreams, _selectedVodCategoryId, _vodSearchQuery, _vodSortOrder, _sessionUnlockedVodCategoryIds, sessionManager.getRecentlyAddedLimit(), sessionManager.getRecentlyWatchedLimit())
    ).stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, emptyList())

    /**
     * The series list uses the same seven slots in the same order as the VOD list.
     */
    val currentSeries: StateFlow<List<Series>> = SeriesFilterFlow(
        arrayOf(_allSeriesItems, _selectedSeriesCategoryId, _seriesSearchQuery, _seriesSortOrder, _sessionUnlockedSeriesCategoryIds, sessionManager.getRecentlyAddedLimit(), sessionManager.getRecentlyWatchedLimit())
    ).stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, emptyList())

    // Film Detaylari icin
    private val _selectedVodInfo = MutableStateFlow<VodInfoResponse?>(null)
    /**
     * This is null while an uncached fetch runs, because fetchVodInfo clears it before the network
     * call. It stays null if that call fails.
     */
    val selectedVodInfo: StateFlow<VodInfoResponse?> = _selectedVodInfo.asStateFlow()

    /**
     * This holds the raw panel JSON. fetchSeriesInfo reads the "info" object for tmdb_id or tmdb,
     * imdb_id, cover or cover_big, name and releaseDate or release_date, and writes a resolved
     * tmdb_id back into it.
     */
    private val _selectedSeriesInfo = MutableStateFlow<JsonObject?>(null)
    val selectedSeriesInfo: StateFlow<JsonObject?> = _selectedSeriesInfo.asStateFlow()

    /**
     * Cleared at the start of each fetchEpg call, so the previous channel's guide never shows
     * beside the new channel while it loads.
     */
    private val _epgEntries = MutableStateFlow<List<EpgEntry>>(emptyList())
    val epgEntries: StateFlow<List<EpgEntry>> = _epgEntries.asStateFlow()

    private val _isEpgLoading = MutableStateFlow(false)
    val isEpgLoading: StateFlow<Boolean> = _isEpgLoading.asStateFlow()

    // Hata yonetimi
    private val _error = MutableStateFlow<String?>(null)
    /**
     * fullSync and the three section syncs clear this when they start and set it on failure. The
     * detail fetches only clear it.
     */
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _accountSyncMessage = MutableStateFlow<String?>(null)
    val accountSyncMessage: StateFlow<String?> = _accountSyncMessage.asStateFlow()
    /**
     * The message stays until the UI clears it here; fetchRemoteAccounts also resets it when it
     * starts.
     */
    fun clearAccountSyncMessage() { _accountSyncMessage.value = null }
    /** Last dashboard card the user selected. */
    var lastDashboardCardSelected: String? = null
    /** Whether the expiry warning has already been shown. */
    var hasShownExpiryWarning = false

    /**
     * 0L is the value before the stored timestamp arrives. The three section syncs each save their
     * own timestamp, and these flows pick it up.
     */
    val lastUpdateLive = sessionManager.getLastUpdateLiveTimestamp().stateIn(
        viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, 0L
    )

    val lastUpdateVod = sessionManager.getLastUpdateVodTimestamp().stateIn(
        viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, 0L
    )

    val lastUpdateSeries = sessionManager.getLastUpdateSeriesTimestamp().stateIn(
        viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, 0L
    )

    /**
     * WhileSubscribed(5000) keeps the upstream running for 5 s after the last subscriber leaves,
     * so a quick screen change does not restart it. The value is null until the first emission,
     * which can look the same as having no PIN.
     */
    val parentalPin = sessionManager.getParentalPin().stateIn(
        viewModelScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5000), null
    )

    val parentalEditProtected = sessionManager.getParentalEditProtected().stateIn(
        viewModelScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5000), false
    )

    /**
     * Starts as 0 and is collected eagerly, so the stored mode is usually ready by the time a
     * screen reads it.
     */
    val uiMode = sessionManager.getUiMode().stateIn(
        viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, 0
    )

    // Aktif olarak 'liste'den tiklanmis itemin tekil logosu
    private val _currentVodLogo = MutableStateFlow<String?>(null)
    /**
     * This is the TMDB logo URL for the open movie. It comes from tmdbLogoCache on a fast-path
     * hit, or after a fetch, and is null while loading.
     */
    val currentVodLogo: StateFlow<String?> = _currentVodLogo.asStateFlow()

    private val _currentSeriesLogo = MutableStateFlow<String?>(null)
    val currentSeriesLogo: StateFlow<String?> = _currentSeriesLogo.asStateFlow()

    // Aktif olarak 'liste'den tiklanmis itemin detayli TMDB verisi (Cover, Logo, Plot vs. icin)
    private val _currentTmdbMovie = MutableStateFlow<com.os.player.data.models.TmdbMovieDetail?>(null)
    /**
     * Filled from tmdbMovieCache or from a fetched detail that has been through
     * applyMovieEnglishFallback.
     */
    val currentTmdbMovie: StateFlow<com.os.player.data.models.TmdbMovieDetail?> = _currentTmdbMovie

    private val _currentTmdbTv = MutableStateFlow<TmdbTvDetail?>(null)
    /**
     * Filled from tmdbTvCache or after a fetch with applyTvEnglishFallback. It is cleared whenever
     * TMDB is off or the series has no TMDB id.
     */
    val currentTmdbTv: StateFlow<TmdbTvDetail?> = _currentTmdbTv.asStateFlow()

    // Aktif olarak tiklanmis itemin ID'si
    private val _currentVodId = MutableStateFlow<Int?>(null)
    /**
     * This is the clicked id parsed as an Int, and it is null for ids that are not numbers. It is
     * set as soon as the fetch starts, before any data arrives.
     */
    val currentVodId: StateFlow<Int?> = _currentVodId.asStateFlow()

    // HIZLI AÇILIŞ: Aktif olarak tıklanmış VOD ID'si (henüz detay yüklenmemiş olsa bile)
    private val _currentVodInfoId = MutableStateFlow<String?>(null)
    /**
     * This is set only once the detail for this id is in selectedVodInfo, from the cache or from
     * the network. Comparing it with the clicked id shows whether the shown detail belongs to the
     * clicked movie.
     */
    val currentVodInfoId: StateFlow<String?> = _currentVodInfoId.asStateFlow()

    private val _currentSeriesInfoId = MutableStateFlow<String?>(null)
    /**
     * Set to null at the start of an uncached series fetch and to the id once its JSON arrives,
     * following the same rule as currentVodInfoId.
     */
    val currentSeriesInfoId: StateFlow<String?> = _currentSeriesInfoId.asStateFlow()

    private val _currentSeriesId = MutableStateFlow<Int?>(null)
    val currentSeriesId: StateFlow<Int?> = _currentSeriesId.asStateFlow()

    private val _isLiveLoading = MutableStateFlow(false)
    val isLiveLoading: StateFlow<Boolean> = _isLiveLoading.asStateFlow()

    /**
     * With no replay and no buffer, an emit while nobody collects is dropped, so the UI must be
     * collecting before removeAccount can log the user out.
     */
    private val _logoutEvent = MutableSharedFlow<Unit>()
    val logoutEvent: SharedFlow<Unit> = _logoutEvent.asSharedFlow()

    private val _isVodLoading = MutableStateFlow(false)
    val isVodLoading: StateFlow<Boolean> = _isVodLoading.asStateFlow()

    private val _isSeriesLoading = MutableStateFlow(false)
    val isSeriesLoading: StateFlow<Boolean> = _isSeriesLoading.asStateFlow()

    private val _currentTmdbSeason = MutableStateFlow<JsonObject?>(null)
    /**
     * Only the uncached path of fetchSeriesInfo (season 1) and fetchTmdbSeasonDetails fill this;
     * the cached path and the TMDB-off case set it to null.
     */
    val currentTmdbSeason: StateFlow<JsonObject?> = _currentTmdbSeason

    /**
     * This is read and written under synchronized, because fetchCleanName writes it from
     * Dispatchers.IO while getCleanName may read it from the UI thread. Keys are the original
     * panel names.
     */
    private val cleanTitleCache = mutableMapOf<String, String>()

    private val _resolvedCleanNames = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * This mirrors cleanTitleCache as an observable map, so lists can recompose when a name
     * resolves; getCleanName only gives a snapshot.
     */
    val resolvedCleanNames: StateFlow<Map<String, String>> = _resolvedCleanNames.asStateFlow()

    internal val _weatherInfo = MutableStateFlow<WeatherInfo?>(null)
    /**
     * Two writers share this flow: the init combine over the saved weather values and
     * fetchRegionalWeather after a live fetch.
     */
    val weatherInfo: StateFlow<WeatherInfo?> = _weatherInfo.asStateFlow()

    // How long fetched weather stays valid, in milliseconds
    private val weatherCacheExpiry = 30 * 60 * 1000L

    // Lookup caches for detail responses and TMDB data
    // AKILLI ÖNYÜKLEME CACHE: Önceden yüklenmiş VOD verileri (streamId -> VodInfoResponse)
    private val vodInfoCache = mutableMapOf<String, VodInfoResponse>()
    /**
     * This is keyed by the integer TMDB id, so a detail whose id does not parse as an Int is shown
     * but never cached. vodInfoCache above is keyed by the panel stream id string.
     */
    private val tmdbMovieCache = mutableMapOf<Int, TmdbMovieDetail>()
    private val tmdbLogoCache = mutableMapOf<Int, String>()
    /**
     * The cached JsonObject is the same instance that fetchSeriesInfo changes when it writes
     * tmdb_id, so later cache hits carry the resolved id.
     */
    private val seriesInfoCache = mutableMapOf<String, JsonObject>()
    /**
     * Unlike the movie maps, the TV detail and logo maps are keyed by the TMDB id string.
     * getTmdbLanguageTag empties all six maps when the language changes.
     */
    private val tmdbTvCache = mutableMapOf<String, TmdbTvDetail>()
    private val tmdbTvLogoCache = mutableMapOf<String, String>()

    /**
     * Each collector runs in its own viewModelScope coroutine until the ViewModel is cleared. The
     * combined flows above are already running at this point, because property initialisers run
     * before this block.
     */
    init {
        viewModelScope.launch {
            // The DAO flow emits again after every sync rewrites the channel table, and that is
            // how synced data reaches allLiveStreams and the filtered list.
            homeRepository.observeAllChannels().collect(LiveStreamsCollector(this@HomeViewModel))
        }

        viewModelScope.launch {
            homeRepository.observeAllMovies().collect(MoviesCollector(this@HomeViewModel))
        }

        viewModelScope.launch {
            homeRepository.observeAllSeries().collect(SeriesCollector(this@HomeViewModel))
        }

        viewModelScope.launch {
            // The auth, username and expiry shown on screen come from the session store.
            // switchAccountValidated and refreshUserInfo update them there, not here.
            sessionManager.getUserInfo().collect { userInfo ->
                _userInfo.value = userInfo
            }
        }

        viewModelScope.launch {
            sessionManager.getServerInfo().collect { serverInfo ->
                _serverInfo.value = serverInfo
            }
        }

        viewModelScope.launch {
            sessionManager.getTmdbLanguage().collect { lang ->
                TmdbService.language = lang ?: "es-ES"
                panelTmdbLanguage = lang
            }
        }
        viewModelScope.launch {
            // The flag is only read when each lookup starts, so turning TMDB off does not cancel a
            // fetch already running.
            sessionManager.getTmdbUserEnabled().collect { enabled ->
                tmdbUserEnabled = enabled
            }
        }
        viewModelScope.launch {
            sessionManager.getTmdbDataLanguage().collect { lang ->
                TmdbService.dataLanguage = lang ?: "es-ES"
                userTmdbDataLanguage = lang
            }
        }
        viewModelScope.launch {
            // removeAccount compares this name with the removed account to decide whether the
            // active account was removed.
            sessionManager.getActiveAccountName().collect { accountName ->
                _activeAccountName.value = accountName
            }
        }

        viewModelScope.launch {
            // Cambios de playlist posteriores a la primera emisión
            sessionManager.getUserInfo().map { info ->
                val playlist = info?.let { "${it.host ?: ""}_${it.username ?: ""}_${it.password ?: ""}" } ?: ""
                com.os.player.ui.utils.SessionUtils.getPlaylistId(playlist)
            }
                .distinctUntilChanged()
                .drop(1)
                .collect { }
        }

        viewModelScope.launch {
            // removeAccount picks a replacement from this list right after asking for the removal,
            // which may be before this collector has seen the shorter list.
            sessionManager.getAccounts().collect { accounts ->
                _accounts.value = accounts
            }
        }

        // Weather info from the values stored in the session
        viewModelScope.launch {
            // The transform writes the flow itself and emits Unit, so the empty collect only keeps
            // the combine running. A WeatherInfo is built only when temperature, city and icon are
            // all non-null; if any is missing the flow becomes null.
            combine(
                sessionManager.getWeatherTemp(),
                sessionManager.getWeatherCity(),
                sessionManager.getWeatherIconCode()
            ) { temp, city, iconCode ->
                _weatherInfo.value = if (temp != null && city != null && iconCode != null) {
                    WeatherInfo(temp, city, iconCode)
                } else {
                    null
                }
            }.collect { }
        }

        // This is called after the content collectors and before checkAndAutoSync, so the category
        // flows are being collected when the startup sync refills the tables.
        observeCategories()

        // Ejecutar la sincronización automática de streams
        checkAndAutoSync()

        // Observar el orden de clasificación
        observeSortOrder()
    }

    /**
     * Returns null both for a null input and for a name that has not been resolved yet. It never
     * starts a lookup, so callers pair it with fetchCleanName or requestNameResolution.
     */
    fun getCleanName(originalName: String?): String? {
        if (originalName == null) return null
        return synchronized(cleanTitleCache) { cleanTitleCache[originalName] }
    }

    /** Clears the cached clean titles and the observable map of resolved names. */
    fun clearCleanNameCache() {
        // The map is cleared inside the lock and the observable copy right after, so a reader may
        // briefly see the old map after the cache is already empty.
        synchronized(cleanTitleCache) { cleanTitleCache.clear() }
        _resolvedCleanNames.value = emptyMap()
    }

    // True if any character belongs to one of the listed non-Latin script blocks.
    private fun isNonLatin(text: String): Boolean {
        // One character in any listed block is enough. A title mixing Latin letters with one
        // Hangul syllable counts as non-Latin and triggers the en-US title lookup in
        // fetchCleanName.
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

    // The series grid asks for a card's clean name with the series itself.
    fun requestNameResolution(series: Series) {
        // Series cards always use the "tv" search path and pass the series' own TMDB id, so a
        // valid id skips the name search.
        fetchCleanName(series.name, "tv", series.releaseDate, series.tmdbId)
    }

    // The series screen loads its categories on demand, as syncSeriesOnDemand does.
    fun fetchSeriesCategories() = syncSeriesOnDemand()

    /**
     * TMDB'den gerçek filmin/dizinin adını çeker ve cache'e yükler.
     */
    fun fetchCleanName(originalName: String?, type: String = "movie", releaseDate: String? = null, tmdbId: String? = null) {
        // A name only counts as known once its lookup has finished and been cached. While a lookup
        // for a name is still running, another call for the same name starts a second lookup, and
        // the later one to finish writes the cache.
        if (originalName.isNullOrBlank()) return
        synchronized(cleanTitleCache) { if (cleanTitleCache.containsKey(originalName)) return }
        viewModelScope.launch(Dispatchers.IO) {
            // With no API key, or with TMDB off, nothing is cached, so a later call for the same
            // name tries again.
            val apiKey = sessionManager.tmdbApiKey.first() ?: ""
            if (apiKey.isBlank()) return@launch
            if (!tmdbUserEnabled) return@launch
            // This call can empty every TMDB cache, including the clean names, when the language
            // tag differs from the last one used.
            val lang = getTmdbLanguageTag()
            var apiName: String? = null
            // 1. ÖNCE TMDB ID varsa direkt detay çek
            if (!tmdbId.isNullOrBlank() && tmdbId.trim() != "0" && tmdbId.trim() != "0.0" && tmdbId.trim() != "null") {
                // The id is trimmed, and "0", "0.0" and "null" count as missing. Without a usable
                // id the lookup goes straight to the name search.
                try {
                    // Movies use title and TV uses name, each falling back to the original title
                    // when blank. If the language is not English and that result contains
                    // non-Latin script, the same id is fetched again in en-US and that title
                    // replaces it when it is non-blank.
                    val detailName = if (type != "tv") {
                        val detail = homeRepository.fetchTmdbMovieDetail(tmdbId.trim(), apiKey, lang)
                        var name = detail?.title?.takeIf { it.isNotBlank() } ?: detail?.originalTitle
                        if (lang != "en-US" && lang != "en" && !name.isNullOrBlank() && isNonLatin(name)) {
                            val enDetail = homeRepository.fetchTmdbMovieDetail(tmdbId.trim(), apiKey, "en-US")
                            val enName = enDetail?.title?.takeIf { it.isNotBlank() } ?: enDetail?.originalTitle
                            if (!enName.isNullOrBlank()) name = enName
                        }
                        name
                    } else {
                        val detail = homeRepository.fetchTmdbTvDetail(tmdbId.trim(), apiKey, lang)
                        var name = detail?.name?.takeIf { it.isNotBlank() } ?: detail?.originalName
                        if (lang != "en-US" && lang != "en" && !name.isNullOrBlank() && isNonLatin(name)) {
                            val enDetail = homeRepository.fetchTmdbTvDetail(tmdbId.trim(), apiKey, "en-US")
                            val enName = enDetail?.name?.takeIf { it.isNotBlank() } ?: enDetail?.originalName
                            if (!enName.isNullOrBlank()) name = enName
                        }
                        name
                    }
                    if (!detailName.isNullOrBlank()) {
                        apiName = detailName
                    }
                } catch (e: Exception) {
                    // A failed id lookup only logs. apiName stays null, so the name search below
                    // still runs.
                    Log.e("HomeViewModel", "TMDB ID ile detay cekme hatasi (${tmdbId.trim()}): ${e.message}")
                }
            }
            // 2. TMDB ID yoksa veya çekemezse — isim ile arama (yıl varsa yılla birlikte)
            if (apiName.isNullOrBlank()) {
                // Parantez/[..]/sezon-bölüm etiketlerini temizle — kaynak adı löpür löpür kalmasın
                var query = originalName
                // The five regexes remove bracketed and parenthesised text, then SxxEyy, Sxx and
                // Exx tags. The source name "[4K] Dune (2021) S01E02 1080p TR" becomes "  Dune
                // 1080p TR" at this stage.
                query = Regex("\\[.*?\\]").replace(query, " ")
                query = Regex("\\(.*?\\)").replace(query, " ")
                query = Regex("(?i)\\bS\\d{1,2}E\\d{1,2}\\b").replace(query, " ")
                query = Regex("(?i)\\bS\\d{1,2}\\b").replace(query, " ")
                query = Regex("(?i)\\bE\\d{1,2}\\b").replace(query, " ")
                // Tokens are compared lowercased, so "TR" and "FullHD" match their entries here.
                val stopwords = setOf(
                    // Çözünürlük / format ekleri
                    "1080p","720p","480p","2160p","4k","8k","3d","5.1",
                    // Dil / dublaj / altyazı
                    "türkçe","turkce","dublaj","dub","altyazılı","altyazili","alt","altyazi","sub","dual","tr","eng","en","multi",
                    // Diğer teknik etiketler
                    "hd","fullhd","fhd","uhd","webrip","webdl","web-dl","bluray","blu-ray","hdrip","bdrip","dvdrip","x264","x265","hevc","h264","h265","10bit","repack"
                )
                // The split breaks on whitespace, dots, underscores and hyphens. It drops
                // four-digit years from 1900 to 2099, blank tokens and stopwords. "  Dune    1080p
                // TR" ends as "Dune".
                val parts = query.split(Regex("[\\s._\\-]+")).filter { part ->
                    val p = part.lowercase()
                    if (Regex("\\b(19|20)\\d{2}\\b").matches(p)) return@filter false
                    if (p.isBlank()) return@filter false
                    p !in stopwords
                }.joinToString(" ").trim()
                // If filtering removes every token, the untouched original name is searched. A
                // title that is only a year, such as "1917", is searched as "1917" instead of an
                // empty query.
                query = if (parts.isNotBlank()) parts else originalName
                // The year is the text before the first hyphen of the release date, so
                // "2021-10-22" gives "2021" and a bare "2021" stays "2021".
                val year = releaseDate?.split("-")?.firstOrNull()?.takeIf { it.isNotBlank() }
                try {
                    val json = if (type != "tv") {
                        homeRepository.searchTmdbMovieByName(query, apiKey, year, lang)
                    } else {
                        homeRepository.searchTmdbTvByName(query, apiKey, year, lang)
                    }
                    // Only the first search result is used. Its title (movie) or name (tv) is
                    // taken, or the original title when that is blank.
                    val results = json?.getAsJsonArray("results")
                    if (results != null && results.size() > 0) {
                        val first = results[0].asJsonObject
                        var searchName = if (type != "tv") first.get("title")?.takeIf{!it.isJsonNull}?.asString else first.get("name")?.takeIf{!it.isJsonNull}?.asString
                        if (searchName.isNullOrBlank()) {
                            searchName = if (type != "tv") first.get("original_title")?.takeIf{!it.isJsonNull}?.asString else first.get("original_name")?.takeIf{!it.isJsonNull}?.asString
                        }
                        // This repeats the non-Latin check from the id branch: the same query is
                        // searched again in en-US, and the first result's English title replaces a
                        // non-Latin one.
                        if (lang != "en-US" && lang != "en" && !searchName.isNullOrBlank() && isNonLatin(searchName)) {
                            val json2 = if (type != "tv") {
                                homeRepository.searchTmdbMovieByName(query, apiKey, year, "en-US")
                            } else {
                                homeRepository.searchTmdbTvByName(query, apiKey, year, "en-US")
                            }
                            val results2 = json2?.getAsJsonArray("results")
                            if (results2 != null && results2.size() > 0) {
                                val first2 = results2[0].asJsonObject
                                val enName = if (type != "tv") first2.get("title")?.takeIf{!it.isJsonNull}?.asString ?: first2.get("original_title")?.takeIf{!it.isJsonNull}?.asString else first2.get("name")?.takeIf{!it.isJsonNull}?.asString ?: first2.get("original_name")?.takeIf{!it.isJsonNull}?.asString
                                if (!enName.isNullOrBlank()) searchName = enName
                            }
                        }
                        apiName = searchName
                    }
                } catch (e: Exception) {
                    // Search errors are swallowed. apiName stays null and nothing is cached, so
                    // the name can be tried again later.
                    e.printStackTrace()
                }
            }
            if (!apiName.isNullOrBlank()) {
                // The non-null assertions hold because apiName was just checked for blank; the
                // update copies the map, so collectors always see a new instance.
                synchronized(cleanTitleCache) { cleanTitleCache[originalName] = apiName!! }
                _resolvedCleanNames.update { it + (originalName to apiName!!) }
            }
        }
    }

    fun updateLocalCategories(categories: List<Category>) {
        // Runs without returning a result, and a write still pending when the ViewModel is cleared
        // is cancelled. The items of categories that become hidden or locked are hidden with them.
        viewModelScope.launch {
            applyLocalCategoryUpdate(categories)
        }
    }

    /**
     * This only writes rows. The channel collector started in init carries the change into
     * allLiveStreams and the filtered live list.
     */
    fun updateLocalChannels(channels: List<Channel>) {
        viewModelScope.launch {
            channelDao.updateChannels(channels)
        }
    }

    fun updateLocalMovies(movies: List<Movie>) {
        viewModelScope.launch {
            // Movies and series go through insert methods while channels go through update, so
            // changes to these lists reach the screens through the same DAO flows.
            movieDao.insertMovies(movies)
        }
    }

    fun updateLocalSeries(series: List<Series>) {
        viewModelScope.launch {
            seriesDao.insertSeries(series)
        }
    }

    /**
     * The three sort setters only persist an ordinal, so a sort change becomes visible only after
     * preferredSortOrder re-emits and reaches this collector.
     */
    private fun observeSortOrder() {
        viewModelScope.launch {
            // Every new preference sets the live, VOD and series sort orders together.
            sessionManager.preferredSortOrder.collect(SortOrderCollector(this@HomeViewModel))
        }
    }

    /**
     * There is one coroutine per stored category type string. Each list feeds its own flow, and
     * the on-demand syncs check those flows to decide whether a section was ever loaded.
     */
    private fun observeCategories() {
        viewModelScope.launch {
            categoryDao.getCategoriesByType("LIVE").collect(LiveCategoriesCollector(this@HomeViewModel))
        }
        viewModelScope.launch {
            categoryDao.getCategoriesByType("VOD").collect(VodCategoriesCollector(this@HomeViewModel))
        }
        viewModelScope.launch {
            categoryDao.getCategoriesByType("SERIES").collect(SeriesCategoriesCollector(this@HomeViewModel))
        }
    }

    // --- LÓGICA DE SINCRONIZAÇÃO ---

    private fun checkAndAutoSync() {
        viewModelScope.launch {
            // The state shows REFRESHING_CONFIG during the 500 ms wait and the panel config
            // refresh, before the timestamp is checked.
            _syncState.value = SyncState.REFRESHING_CONFIG

            // 1. Refresh the panel config
            delay(500)
            try {
                try {
                    refreshPanelConfig()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // 2. Standard update logic
                val lastUpdate = sessionManager.lastUpdateTimestamp.first()
                // Full sync once the last one is older than a day
                if (System.currentTimeMillis() - lastUpdate > 24 * 60 * 60 * 1000L) {
                    // The state drops to IDLE before backgroundSync starts, so that sync reports
                    // progress only through isSyncing and the three loading flags, not through
                    // syncState.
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
                // Any exception from backgroundSync lands here. Its finally block has already
                // reset the loading flags, and this resets the state.
                _syncState.value = SyncState.IDLE
            }
        }
    }

    private suspend fun backgroundSync() {
        try {
            // The timestamp is saved before any work, so the next launch skips the full sync for a
            // day even if this one throws partway.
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

            // The category results are not checked, and the stream syncs' results are ignored
            // here, so a failed Result does not stop later steps; only thrown exceptions do.
            homeRepository.syncCategories("get_live_categories")
            homeRepository.syncCategories("get_vod_categories")
            homeRepository.syncCategories("get_series_categories")
            
            homeRepository.syncLiveStreams()
            // Each section's flag drops as soon as its own step ends, so the live screen can leave
            // its loading state while VOD and series are still loading.
            _isLiveLoading.value = false
            
            homeRepository.syncVodStreams()
            _isVodLoading.value = false
            
            homeRepository.syncAllSeries()
            _isSeriesLoading.value = false
            
        } finally {
            _isSyncing.value = false
            _isLiveLoading.value = false
            _isVodLoading.value = false
            _isSeriesLoading.value = false
        }
    }

    /**
     * Full playlist synchronization pipeline.
     * Order: config → user info → live → VOD → series.
     */
    fun fullSync() {
        // The steps run in a fixed order and each section's categories are synced before its
        // items. getOrThrow turns a failed stream Result into an exception, which skips the
        // remaining sections and the timestamp save.
        viewModelScope.launch {
            try {
                _error.value = null
                _syncState.value = SyncState.REFRESHING_CONFIG
                _isSyncing.value = true
                _isLiveLoading.value = true
                _isVodLoading.value = true
                _isSeriesLoading.value = true

                // 1. Refresh panel configuration
                try {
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
                // A failed live sync stops fullSync here, and VOD and series are not attempted.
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
                delay(1500)
                _syncState.value = SyncState.IDLE

            } catch (e: Exception) {
                e.printStackTrace()
                _syncState.value = SyncState.ERROR
                // substringAfter returns the whole string when ": " is missing. A message
                // "java.io.IOException: timeout" becomes "timeout", while "timeout" stays
                // "timeout".
                val errMsg = e.message?.substringAfter(": ") ?: e.message ?: "Bağlantı hatası"
                _error.value = "Güncelleme Hatası: $errMsg"
            } finally {
                _isSyncing.value = false
                _isLiveLoading.value = false
                _isVodLoading.value = false
                _isSeriesLoading.value = false
            }
        }
    }

    // Re-syncs config, user info and all content silently, reporting progress via the loading flags.
    private suspend fun safeSyncAfterSwitch() {
        // Every step has its own try, and the Results are not checked, so one failing section
        // never blocks the next. The timestamp is saved and COMPLETED shown even when sections
        // failed. Failures are only logged, and error is never set.
        try {
            _syncState.value = SyncState.REFRESHING_CONFIG
            _isSyncing.value = true
            _isLiveLoading.value = true
            _isVodLoading.value = true
            _isSeriesLoading.value = true

            // Step 1: Panel Config Sessiz Güncelle
            try {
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

            sessionManager.saveUpdateTimestamp(System.currentTimeMillis())
            _syncState.value = SyncState.COMPLETED
            delay(1500)
            _syncState.value = SyncState.IDLE

        } catch (e: Exception) {
            Log.e("HomeViewModel", "safeSyncAfterSwitch genel hata (sessiz): ${e.message}")
            // Only an unexpected exception (for example from saving the timestamp) reaches here,
            // and it ends quietly in IDLE instead of ERROR.
            _syncState.value = SyncState.IDLE
        } finally {
            _isSyncing.value = false
            _isLiveLoading.value = false
            _isVodLoading.value = false
            _isSeriesLoading.value = false
        }
    }

    /**
     * Nothing is fetched: changing the category and clearing the search makes currentLiveStreams
     * recompute from the channels already loaded.
     */
    fun fetchLiveStreams(categoryId: String?) {
        _selectedLiveCategoryId.value = categoryId
        _liveSearchQuery.value = ""
    }

    fun setLiveCategory(categoryId: String?) {
        _selectedLiveCategoryId.value = categoryId
    }

    /**
     * Like fetchLiveStreams, this only changes the filter inputs of currentVodStreams, and
     * clearing the search stops an old query from hiding the new category's items.
     */
    fun fetchVodStreams(categoryId: String?) {
        _selectedVodCategoryId.value = categoryId
        _vodSearchQuery.value = ""
    }

    fun fetchSeries(categoryId: String?) {
        _selectedSeriesCategoryId.value = categoryId
        _seriesSearchQuery.value = ""
    }

    fun unlockVodCategory(categoryId: String) {
        // This reads the set, adds the id and writes a new set. Unlocking the same id twice leaves
        // the set unchanged, so the combined list does not re-filter for nothing.
        _sessionUnlockedVodCategoryIds.value += categoryId
    }

    fun unlockSeriesCategory(categoryId: String) {
        _sessionUnlockedSeriesCategoryIds.value += categoryId
    }

    fun unlockLiveCategory(categoryId: String) {
        _sessionUnlockedLiveCategoryIds.value += categoryId
    }

    fun resetVodSessionUnlocks() {
        // Emptying the set locks every protected VOD category again for this session. The other
        // two reset methods do the same for series and live.
        _sessionUnlockedVodCategoryIds.value = emptySet()
    }

    fun resetSeriesSessionUnlocks() {
        _sessionUnlockedSeriesCategoryIds.value = emptySet()
    }

    fun resetLiveSessionUnlocks() {
        _sessionUnlockedLiveCategoryIds.value = emptySet()
    }

    fun setVodSearchQuery(query: String) {
        _vodSearchQuery.value = query
    }

    /**
     * This stores the enum ordinal, so reordering VodsSortOrder's entries changes what saved
     * preferences mean. All three sort setters save the same preference, so a choice on one screen
     * also applies to the other two.
     */
    fun setVodSortOrder(order: VodsSortOrder) {
        viewModelScope.launch {
            sessionManager.saveSortOrder(order.ordinal)
        }
    }

    fun setSeriesSearchQuery(query: String) {
        _seriesSearchQuery.value = query
    }

    fun setSeriesSortOrder(order: VodsSortOrder) {
        viewModelScope.launch {
            sessionManager.saveSortOrder(order.ordinal)
        }
    }

    fun setLiveSearchQuery(query: String) {
        _liveSearchQuery.value = query
    }

    fun setLiveSortOrder(order: VodsSortOrder) {
        viewModelScope.launch {
            sessionManager.saveSortOrder(order.ordinal)
        }
    }

    /**
     * The section syncs sync categories before items and save only their own section timestamp, so
     * lastUpdateTimestamp, which the startup auto sync reads, is not touched.
     */
    fun syncLiveOnly() {
        viewModelScope.launch {
            try {
                _error.value = null
                _syncState.value = SyncState.UPDATING_LIVE
                _isLiveLoading.value = true
                
                // 1. Refresh Live Categories
                homeRepository.syncCategories("get_live_categories")
                
                // 2. Refresh ALL Live Streams
                homeRepository.syncLiveStreams().getOrThrow()
                sessionManager.saveUpdateLiveTimestamp(System.currentTimeMillis())

                _syncState.value = SyncState.COMPLETED
                delay(1500)
                _syncState.value = SyncState.IDLE
            } catch (e: Exception) {
                e.printStackTrace()
                _syncState.value = SyncState.IDLE
                // A failure shows IDLE plus a fixed error text. The finally block clears the live
                // loading flag whether the sync succeeded or not.
                _error.value = "Canlı TV Güncellenemedi"
            } finally {
                _isLiveLoading.value = false
            }
        }
    }

    /** Full VOD refresh: categories, streams and the update timestamp. */
    fun syncVodOnly() {
        // Same structure as syncLiveOnly, with its own state, timestamp and error text.
        viewModelScope.launch {
            try {
                _error.value = null
                _syncState.value = SyncState.UPDATING_VOD
                _isVodLoading.value = true
                homeRepository.syncCategories("get_vod_categories")
                homeRepository.syncVodStreams().getOrThrow()
                sessionManager.saveUpdateVodTimestamp(System.currentTimeMillis())
                _syncState.value = SyncState.COMPLETED
                delay(1500)
                _syncState.value = SyncState.IDLE
            } catch (e: Exception) {
                e.printStackTrace()
                _syncState.value = SyncState.IDLE
                _error.value = "Filmler Güncellenemedi"
            } finally {
                _isVodLoading.value = false
            }
        }
    }

    /** Full Series refresh: categories, series and the update timestamp. */
    fun syncSeriesOnly() {
        // Same structure again, for the series categories and items.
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
        // The loading check blocks a second call while this or another sync holds the live flag.
        // The empty-category check inside the coroutine returns without touching the flag, so an
        // already loaded section costs nothing.
        if (_isLiveLoading.value) return
        viewModelScope.launch {
            if (_liveCategories.value.isNotEmpty()) return@launch
            _isLiveLoading.value = true
            homeRepository.syncCategories("get_live_categories")
            homeRepository.syncLiveStreams()
            _isLiveLoading.value = false
        }
    }

    /** Sync VOD content on demand, only when no VOD categories are loaded yet. */
    fun syncVodOnDemand() {
        // Same guard as the live version: the loading flag blocks overlapping calls, and any VOD
        // categories already present mean nothing is fetched.
        if (_isVodLoading.value) return
        viewModelScope.launch {
            if (_vodCategories.value.isNotEmpty()) return@launch
            _isVodLoading.value = true
            homeRepository.syncCategories("get_vod_categories")
            homeRepository.syncVodStreams()
            _isVodLoading.value = false
        }
    }

    // --- ON-DEMAND SERIES LOADING ---
    fun syncSeriesOnDemand() {
        // fetchSeriesCategories also calls this, so opening the series screen loads data only when
        // no series categories exist yet.
        if (_isSeriesLoading.value) return
        
        viewModelScope.launch {
            if (_seriesCategories.value.isNotEmpty()) return@launch
            
            _isSeriesLoading.value = true
            homeRepository.syncCategories("get_series_categories")
            homeRepository.syncAllSeries()
            _isSeriesLoading.value = false
        }
    }

    // --- EPG Loading ---
    fun fetchEpg(streamId: String) {
        // The guide is emptied before the request, so a failed or slow fetch never leaves the
        // previous channel's entries on screen; a failure ends with an empty list.
        viewModelScope.launch {
            _isEpgLoading.value = true
            _epgEntries.value = emptyList()
            
            val result = homeRepository.fetchEpg(streamId)
            result.onSuccess {
                _epgEntries.value = it
            }.onFailure {
                _epgEntries.value = emptyList()
            }
            
            _isEpgLoading.value = false
        }
    }

    // --- HELPER FUNCTIONS ---

    // ISO dil kodunu TMDB bölge etiketine çevirir; bilinmeyen kodlar "xx-XX" olur
    private fun tmdbIsoToLocale(iso: String): String {
        // Listed codes map to a fixed region, for example "no" to "nb-NO". Any other code is
        // paired with its own upper case, so "xy" becomes "xy-XY".
        return mapOf(
            "tr" to "tr-TR", "en" to "en-US", "de" to "de-DE", "fr" to "fr-FR", "es" to "es-ES",
            "it" to "it-IT", "pt" to "pt-PT", "ru" to "ru-RU", "ar" to "ar-SA", "ja" to "ja-JP",
            "ko" to "ko-KR", "zh" to "zh-CN", "hi" to "hi-IN", "pl" to "pl-PL", "nl" to "nl-NL",
            "sv" to "sv-SE", "da" to "da-DK", "no" to "nb-NO", "fi" to "fi-FI", "cs" to "cs-CZ",
            "sk" to "sk-SK", "hu" to "hu-HU", "ro" to "ro-RO", "bg" to "bg-BG", "uk" to "uk-UA",
            "el" to "el-GR", "he" to "he-IL", "fa" to "fa-IR", "th" to "th-TH", "vi" to "vi-VN",
            "id" to "id-ID", "ms" to "ms-MY", "ca" to "ca-ES", "hr" to "hr-HR", "sr" to "sr-RS",
            "sl" to "sl-SI", "sq" to "sq-AL", "bs" to "bs-BA", "lt" to "lt-LT", "lv" to "lv-LV",
            "et" to "et-EE", "is" to "is-IS", "az" to "az-AZ", "ka" to "ka-GE", "uz" to "uz-UZ",
            "bn" to "bn-BD", "ta" to "ta-IN", "te" to "te-IN", "ur" to "ur-PK", "sw" to "sw-KE",
            "af" to "af-ZA"
        )[iso] ?: "$iso-${iso.uppercase(Locale.ROOT)}"
    }
    
    /**
     * TMDB dil kodunu almak için helper fonksiyon.
     */
    private fun getTmdbLanguageTag(): String {
        // 1. Önce kullanıcı panelden bu spesifik dili almış mı bak (Örn: "tr")
        val explicitDataLang = userTmdbDataLanguage
        // Precedence is the explicit data language mapped to a region, then the panel tag as
        // given, then the first app locale, then the JVM default locale. With a data language of
        // "de" the result is "de-DE" whatever the panel sent.
        var currentLangTag = panelTmdbLanguage
        
        if (!explicitDataLang.isNullOrBlank()) {
            // "tr" -> "tr-TR" dönüştürmesi yap
            currentLangTag = tmdbIsoToLocale(explicitDataLang)
        } else if (currentLangTag.isNullOrBlank()) {
            // 2. Eğer panelden panelTmdb hiç çekemezsem cihazını yerel dilini kullansın
            val appLocales = AppCompatDelegate.getApplicationLocales()
            currentLangTag = if (!appLocales.isEmpty) {
                // When the app has locales set but the first entry is null, the tag falls back to
                // "tr-TR".
                appLocales[0]?.toLanguageTag() ?: "tr-TR"
            } else {
                java.util.Locale.getDefault().toLanguageTag() // Örn: tr-TR
            }
        }
        
        // Cache Yenileme (Clear Cache) yönetimi: Eğer dil ayarı değiştiyse TÜM CACHELER BOŞALTILIR
        if (lastUsedLanguageTag != null && lastUsedLanguageTag != currentLangTag) {
            vodInfoCache.clear()
            tmdbMovieCache.clear()
            tmdbLogoCache.clear()
            seriesInfoCache.clear()
            tmdbTvCache.clear()
            tmdbTvLogoCache.clear()
            clearCleanNameCache()
            android.util.Log.d("TMDB", "Language changed from $lastUsedLanguageTag to $currentLangTag. Caches cleared!")
        }
        lastUsedLanguageTag = currentLangTag

        // Every branch above leaves a non-null tag, so the assertion cannot fail for the values
        // these branches produce.
        return currentLangTag!!
    }

    /**
     * TMDB der ki 'overview' anahtarını kullanıcının seçtiği dilde (tr-TR) istediyse 
     * ve yoksa İngilizce en-US ile asenkron tamamlar.
     */
    private suspend fun applyMovieEnglishFallback(detail: TmdbMovieDetail?, tmdbId: String, apiKey: String, lang: String): TmdbMovieDetail? {
        // If the language is English or the localized overview is present, the detail is returned
        // as it is. Otherwise one en-US request is made; if it throws or returns null, the
        // localized detail is kept as it is.
        if (lang == "en-US" || lang == "en" || (detail?.overview?.isNotBlank() == true)) {
            return detail // Dil zaten İngilizce veya özet dolu
        }
        
        val enDetail = try {
            homeRepository.fetchTmdbMovieDetail(tmdbId, apiKey, "en-US")
        } catch (e: Exception) { null } ?: return detail

        // When only the English detail exists it is returned whole. Otherwise the localized copy
        // keeps its other fields and takes overview, title and credits from English only where its
        // own are blank or have no cast.
        if (detail == null) return enDetail

        return detail.copy(
            overview = detail.overview.takeIf { !it.isNullOrBlank() } ?: enDetail.overview,
            title = detail.title.takeIf { !it.isNullOrBlank() } ?: enDetail.title,
            credits = if (detail.credits?.cast.isNullOrEmpty()) enDetail.credits else detail.credits
        )
    }

    /**
     * TV counterpart of the movie fallback, filling name instead of title under the same rules.
     */
    private suspend fun applyTvEnglishFallback(detail: TmdbTvDetail?, tmdbId: String, apiKey: String, lang: String): TmdbTvDetail? {
        if (lang == "en-US" || lang == "en" || (detail?.overview?.isNotBlank() == true)) {
            return detail 
        }
        
        val enDetail = try {
            homeRepository.fetchTmdbTvDetail(tmdbId, apiKey, "en-US")
        } catch (e: Exception) { null } ?: return detail

        if (detail == null) return enDetail

        return detail.copy(
            overview = detail.overview.takeIf { !it.isNullOrBlank() } ?: enDetail.overview,
            name = detail.name.takeIf { !it.isNullOrBlank() } ?: enDetail.name,
            credits = if (detail.credits?.cast.isNullOrEmpty()) enDetail.credits else detail.credits
        )
    }

    /**
     * Film detay bilgilerini TMDB eşleşmesiyle birlikte yükler.
     */
    fun fetchVodInfo(vodId: String) {
        // The tag is read before the cache check, so a language change empties vodInfoCache first
        // and this call then takes the network path.
        val language = getTmdbLanguageTag()
        // Aynı önceki yüklemeyi tekrar başlatmayın
        if (currentVodIdFetching == vodId && currentVodFetchJob?.isActive == true) {
            return
        }

        // Eski yüklemeli işlemi iptal et
        currentVodFetchJob?.cancel()
        currentVodIdFetching = vodId

        // CACHE KONTROL: Eğer önceden yüklenmişse, hız yükle
        if (vodInfoCache.containsKey(vodId)) {
            val cachedInfo = vodInfoCache[vodId]
            _selectedVodInfo.value = cachedInfo
            _currentVodInfoId.value = vodId
            val cachedTmdbId = cachedInfo?.info?.tmdbId?.toIntOrNull()
            if (tmdbUserEnabled && cachedTmdbId != null) {
                if (tmdbMovieCache.containsKey(cachedTmdbId)) {
                    _currentTmdbMovie.value = tmdbMovieCache[cachedTmdbId]
                    _currentVodLogo.value = tmdbLogoCache[cachedTmdbId]
                    _currentVodId.value = vodId.toIntOrNull()
                    return
                }
            }
        }
        
        // The flows are reset before the first suspension, so the screen shows a loading state
        // rather than the previous movie while the key and detail load.
        currentVodFetchJob = viewModelScope.launch {
            _error.value = null
            _currentTmdbMovie.value = null     // Yeni tiklandiginda eskisini sifirla
            _currentVodLogo.value = null
            _selectedVodInfo.value = null      // UI veriyi bekleyecek, eski veriyi sifirla
            
            // HIZLI AÇILIŞ: ID'yi hemen güncelle (UI tetiklemesi için)
            _currentVodId.value = vodId.toIntOrNull()
            
            // API Key'i al
            val apiKey = sessionManager.tmdbApiKey.first() ?: ""
            
            val result = homeRepository.fetchVodInfo(vodId)

            result.getOrNull()?.let { info ->
               _selectedVodInfo.value = info
               _currentVodInfoId.value = vodId
               // CACHE: Yüklenen veriyi hafızaya kaydet
               vodInfoCache[vodId] = info

               // The cover passed to resolveTmdbId is cover_big, or movieImage when that is
               // missing, so a TMDB-hosted poster can be matched by its file name.
               val tmdbIdStr = resolveTmdbId(
                   info.info?.tmdbId,
                   info.info?.imdbId,
                   info.info?.coverBig ?: info.info?.movieImage,
                   info.info?.name,
                   info.info?.releaseDate,
                   "movie",
                   apiKey
               )

               // By this point the panel detail is already published, so with TMDB off or no
               // resolved id the screen shows panel data only.
               if (!tmdbUserEnabled || tmdbIdStr.isNullOrBlank()) return@launch
               
               // Logo and detail are fetched one after the other; the English fallback may add a
               // third request before anything TMDB-related is published.
               val fetchedLogo = homeRepository.fetchTmdbMovieLogo(tmdbIdStr, apiKey)
               val fetchedDetail = homeRepository.fetchTmdbMovieDetail(tmdbIdStr, apiKey, language)

               val detail = applyMovieEnglishFallback(fetchedDetail, tmdbIdStr, apiKey, language)
               _currentVodLogo.value = fetchedLogo
               _currentTmdbMovie.value = detail

               // CACHE: TMDB bilgilerini de hafızaya kaydet
               val tmdbIdInt = tmdbIdStr.toIntOrNull()
               if (tmdbIdInt != null) {
                   if (fetchedLogo != null) tmdbLogoCache[tmdbIdInt] = fetchedLogo
                   if (detail != null) tmdbMovieCache[tmdbIdInt] = detail
               }
            } ?: result.exceptionOrNull()?.let { ex ->
                Log.e("HomeViewModel", "Film detayları yüklenemedi", ex)
            }
        }
    }

    fun fetchSeriesInfo(seriesId: Int) {
        val seriesIdStr = seriesId.toString()
        val language = getTmdbLanguageTag()
        // The language tag is read before this check, following the same rule as in fetchVodInfo.
        if (currentSeriesIdFetching == seriesIdStr && currentSeriesFetchJob?.isActive == true) return
        
        currentSeriesFetchJob?.cancel()
        currentSeriesIdFetching = seriesIdStr
        
        // On a cache hit the panel JSON is shown at once. Its TMDB id is read back from the cached
        // "info" object, which already holds the tmdb_id written after an earlier resolution, so
        // no name search is repeated.
        if (seriesInfoCache.containsKey(seriesIdStr)) {
            _selectedSeriesInfo.value = seriesInfoCache[seriesIdStr]
            _currentSeriesInfoId.value = seriesIdStr
            _currentSeriesId.value = seriesId
            
            val info = seriesInfoCache[seriesIdStr]?.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
            val tmdbId = info?.get("tmdb_id")?.takeIf { !it.isJsonNull }?.asString ?: info?.get("tmdb")?.takeIf { !it.isJsonNull }?.asString

            // With TMDB off or no id, the three TMDB flows are cleared, so data from the
            // previously opened series is not left on screen.
            if (!tmdbUserEnabled || tmdbId.isNullOrBlank()) {
                // TMDB kapalıysa cache'den gelse bile TMDB verilerini hemen temizle
                _currentTmdbTv.value = null
                _currentSeriesLogo.value = null
                _currentTmdbSeason.value = null
                return // İşi bitir, TMDB isteği atma
            }

            // Check if TMDB detail already cached for this ID
            _currentTmdbTv.value = tmdbTvCache[tmdbId]
            _currentSeriesLogo.value = tmdbTvLogoCache[tmdbId]
            // The season is cleared on the cached path and season 1 is not fetched again, so the
            // season flow stays empty until fetchTmdbSeasonDetails is called.
            _currentTmdbSeason.value = null 

            // Only the detail map decides whether to refetch; the logo is fetched again together
            // with a missing detail.
            if (tmdbTvCache[tmdbId] == null) {
                currentSeriesFetchJob = viewModelScope.launch {
                    val tmdbApiKey = sessionManager.tmdbApiKey.first() ?: ""
                    val logoUrl = homeRepository.fetchTmdbSeriesLogo(tmdbId, tmdbApiKey)
                    val tmdbDetail = applyTvEnglishFallback(
                        homeRepository.fetchTmdbTvDetail(tmdbId, tmdbApiKey, language),
                        tmdbId, tmdbApiKey, language
                    )

                    var finalLogoUrl = logoUrl
                    if (finalLogoUrl.isNullOrBlank() && tmdbDetail != null) {
                        val logos = tmdbDetail.images?.logos
                        if (!logos.isNullOrEmpty()) {
                            // When TMDB gives no logo URL, a logo is chosen from the detail's
                            // images in this order: "tr", then "en" or no language, then the first
                            // one. The base address comes from the os.player.tmdb.image.url system
                            // property when it is set.
                            val filePath = (logos.find { it.iso == "tr" }
                                ?: logos.find { it.iso == "en" || it.iso == null }
                                ?: logos.firstOrNull())?.filePath
                            if (filePath != null) finalLogoUrl = "${System.getProperty("os.player.tmdb.image.url", "https://image.tmdb.org/t/p/")}original$filePath"
                        }
                    }
                    Log.d("TMDB", "Cache miss - re-fetched: Logo=$finalLogoUrl, Cast=${tmdbDetail?.credits?.cast?.size ?: 0}")
                    _currentSeriesLogo.value = finalLogoUrl
                    _currentTmdbTv.value = tmdbDetail
                    if (finalLogoUrl != null) tmdbTvLogoCache[tmdbId] = finalLogoUrl
                    if (tmdbDetail != null) tmdbTvCache[tmdbId] = tmdbDetail
                }
            }
            return
        }

        // The uncached path clears every series flow, including currentSeriesInfoId, but sets
        // currentSeriesId at once, so the screen knows which series is loading.
        currentSeriesFetchJob = viewModelScope.launch {
            _error.value = null
            _currentTmdbTv.value = null
            _currentSeriesLogo.value = null
            _currentTmdbSeason.value = null
            _selectedSeriesInfo.value = null
            _currentSeriesInfoId.value = null
            _currentSeriesId.value = seriesId
            val tmdbApiKey = sessionManager.tmdbApiKey.first() ?: ""
            
            homeRepository.getSeriesInfo(seriesId.toString()).onSuccess { info ->
                _selectedSeriesInfo.value = info
                _currentSeriesInfoId.value = seriesIdStr
                seriesInfoCache[seriesIdStr] = info
                
                // Each field tries two keys: tmdb_id then tmdb, cover then cover_big, releaseDate
                // then release_date.
                val details = info.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
                val tmdbIdRaw = details?.get("tmdb_id")?.takeIf { !it.isJsonNull }?.asString ?: details?.get("tmdb")?.takeIf { !it.isJsonNull }?.asString
                val imdbId = details?.get("imdb_id")?.takeIf { !it.isJsonNull }?.asString
                val coverUrl = details?.get("cover")?.takeIf { !it.isJsonNull }?.asString ?: details?.get("cover_big")?.takeIf { !it.isJsonNull }?.asString
                val name = details?.get("name")?.takeIf { !it.isJsonNull }?.asString
                val releaseDate = details?.get("releaseDate")?.takeIf { !it.isJsonNull }?.asString ?: details?.get("release_date")?.takeIf { !it.isJsonNull }?.asString
                
                val tmdbId = resolveTmdbId(tmdbIdRaw, imdbId, coverUrl, name, releaseDate, "tv", tmdbApiKey)
                
                if (tmdbUserEnabled && !tmdbId.isNullOrBlank()) {
                    // Gson returns the member object itself, so this write also changes the JSON
                    // already stored in seriesInfoCache and selectedSeriesInfo, and later cache
                    // hits find the id there.
                    details?.addProperty("tmdb_id", tmdbId)
                    Log.d("TMDB", "Fetching details for ID: $tmdbId")
                    val logoUrl = homeRepository.fetchTmdbSeriesLogo(tmdbId, tmdbApiKey)
                    val tmdbDetail = applyTvEnglishFallback(
                        homeRepository.fetchTmdbTvDetail(tmdbId, tmdbApiKey, language),
                        tmdbId, tmdbApiKey, language
                    )
                    
                    var finalLogoUrl = logoUrl
                    if (finalLogoUrl.isNullOrBlank() && tmdbDetail != null) {
                        val logos = tmdbDetail.images?.logos
                        if (!logos.isNullOrEmpty()) {
                            val filePath = (logos.find { it.iso == "tr" }
                                ?: logos.find { it.iso == "en" || it.iso == null }
                                ?: logos.firstOrNull())?.filePath
                            if (filePath != null) finalLogoUrl = "${System.getProperty("os.player.tmdb.image.url", "https://image.tmdb.org/t/p/")}original$filePath"
                        }
                    }
                    Log.d("TMDB", "Logo: $finalLogoUrl, Cast size: ${tmdbDetail?.credits?.cast?.size ?: 0}")
                    _currentSeriesLogo.value = finalLogoUrl
                    _currentTmdbTv.value = tmdbDetail
                    if (finalLogoUrl != null) tmdbTvLogoCache[tmdbId] = finalLogoUrl
                    if (tmdbDetail != null) tmdbTvCache[tmdbId] = tmdbDetail

                    // İlk sezonu çek
                    val seasonData = homeRepository.fetchTmdbSeason(tmdbId, 1, tmdbApiKey, language)
                    _currentTmdbSeason.value = seasonData
                }
            }.onFailure { Log.e("HomeViewModel", "Dizi detayları alınamadı", it) }
        }
    }

    suspend fun getStreamUrl(streamId: String): String? =
        homeRepository.getLiveStreamUrl(streamId)

    suspend fun getVodStreamUrl(streamId: String, extension: String = "mp4"): String? =
        homeRepository.getVodStreamUrl(streamId, extension)

    /**
     * A null extension becomes "mp4" here, so callers can pass an episode's extension field
     * without checking it.
     */
    suspend fun getEpisodeStreamUrl(streamId: String?, extension: String? = "mp4"): String? {
        Log.d("HomeViewModel", "getEpisodeStreamUrl isteniyor: ID=$streamId, EXT=$extension")
        val url = homeRepository.getSeriesEpisodeUrl(streamId, extension ?: "mp4")
        Log.d("HomeViewModel", "getEpisodeStreamUrl sonuç: $url")
        return url
    }

    // ── switchAccountValidated ────────────────────────────────────────────────

    suspend fun switchAccountValidated(account: Account): AccountSwitchResult {
        val targetUser = account.username
        val targetPass = account.password
        Log.d("ACCOUNT_SWITCH", "Başlıyor: user=$targetUser")

        // ── Panel config her zaman yeniden çek ──
        try {
            // The device id and key are only used for the panel config request. A failure anywhere
            // in this block is logged and the switch goes on with the config already saved.
            val deviceId = UltraStableDeviceId.generate(context)

            val deviceKey = DeviceInfoUtil.generateDeviceKey(context)

            val panelResponse = panelApi.getAppConfig(deviceId, deviceKey, deviceId)
            Log.d(
                "ACCOUNT_SWITCH",
                "Panel: success=${panelResponse.success}, apiUrl=${panelResponse.apiUrl}"
            )
            if (panelResponse.success) {
                val cachedApiUrl = panelResponse.apiUrl?.let { rawUrl ->
                    if (rawUrl.isNotBlank() && !rawUrl.startsWith("http")) "http://$rawUrl" else rawUrl
                } ?: ""
                // Panel config yenilendi — appName, logo, tmdb key, weatherApiKey
                sessionManager.savePanelConfig(
                    appName          = panelResponse.appName,
                    logoUrl          = panelResponse.appLogoUrl,
                    apiUrl           = cachedApiUrl,
                    tmdbApiKey       = panelResponse.tmdbApiKey,
                    tmdbLang         = panelResponse.tmdbLanguage,
                    weatherApiKey    = panelResponse.weatherApiKey
                )
            }
        } catch (e: Exception) {
            Log.w("ACCOUNT_SWITCH", "Panel config yenilenemedi (devam): ${e.message}")
        }

        // Sunucu adresini şemalı, player_api.php'siz ve "/" ile biten biçime getirir
        fun normalizeUrl(url: String): String {
            if (url.isBlank()) return url
            var trimmed = url.trim()
            if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
                trimmed = "http://$trimmed"
            }
            if (trimmed.contains("player_api.php")) {
                trimmed = trimmed.substringBefore("player_api.php")
            }
            if (!trimmed.endsWith("/")) trimmed = "$trimmed/"
            return trimmed
        }

        // ── URL'i hesabın kendi serverUrl alanından al ─────────────────────
        // Cache veya başka yerden URL çekme — yalnızca hesabın kendi URL'i
        val targetServerUrl = account.serverUrl
            ?.let { if (it.isNotBlank()) normalizeUrl(it) else null }

        // A missing or blank server URL is reported as NoInternet, the same result as a real
        // connection failure.
        if (targetServerUrl == null) {
            Log.e("ACCOUNT_SWITCH", "Geçerli URL bulunamadı.")
            return AccountSwitchResult.NoInternet
        }

        Log.d("ACCOUNT_SWITCH", "URL: $targetServerUrl")

        // ── Login ─────────────────────────────────────────────────────────
        val result = try {
            loginRepository.login(targetServerUrl, targetUser, targetPass)
        } catch (e: UnknownHostException) {
            Log.w("ACCOUNT_SWITCH", "İnternet yok: $targetServerUrl")
            return AccountSwitchResult.NoInternet
        } catch (e: ConnectException) {
            Log.w("ACCOUNT_SWITCH", "Bağlantı kurulamadı: $targetServerUrl")
            return AccountSwitchResult.NoInternet
        } catch (e: Exception) {
            Log.w("ACCOUNT_SWITCH", "Bağlantı başarısız: $targetServerUrl — ${e.message}")
            return AccountSwitchResult.NoInternet
        }

        val authLevel = result.getOrNull()?.userInfo?.auth
        val expDate   = result.getOrNull()?.userInfo?.expDate
        Log.d(
            "ACCOUNT_SWITCH",
            "Xtream sonuç: isSuccess=${result.isSuccess}, auth=$authLevel, expDate=$expDate, url=$targetServerUrl"
        )

        // Success needs both a successful Result and auth equal to 1. A failure carrying
        // AuthException becomes InvalidCredentials; every other case, including success with auth
        // 0, becomes Failed.
        if (!result.isSuccess || authLevel != 1) {
            // Yanlış kullanıcı adı/şifre → kullanıcıya anlamlı hata göster
            if (result.isFailure && result.exceptionOrNull() is AuthException) {
                Log.e("ACCOUNT_SWITCH", "auth=0 ($targetServerUrl) → InvalidCredentials")
                return AccountSwitchResult.InvalidCredentials
            }
            Log.e("ACCOUNT_SWITCH", "Bağlanılamadı: $targetServerUrl")
            return AccountSwitchResult.Failed
        }

        // ── Abonelik süresi kontrolü ──────────────────────────────────────
        // auth=1 başarılı ama abonelik bitmiş olabilir (expDate geçmiş)
        if (!expDate.isNullOrEmpty() && expDate != "-1") {
            try {
                val expTimestamp = expDate.toLong()
                val nowTimestamp = System.currentTimeMillis() / 1000L
                if (expTimestamp >= 1L && expTimestamp < nowTimestamp) {
                    Log.w("ACCOUNT_SWITCH", "Abonelik süresi dolmuş. expDate=$expDate")
                    return AccountSwitchResult.SubscriptionExpired
                }
            } catch (_: Exception) {
                // expDate parse edilemezse devam et
            }
        }

        // ── Session'ı yeni sunucuya göre güncelle ─────────────────────────
        val newServerInfo = result.getOrNull()?.serverInfo
            ?.copy(url = targetServerUrl) ?: ServerInfo(url = targetServerUrl)

        // The assertion holds because reaching this line needs auth equal to 1, which was read
        // from this same userInfo.
        val userInfoJson = result.getOrNull()?.userInfo!!

        // The session gets the server info with its URL replaced by the normalized target, and the
        // typed username when the server returned none.
        sessionManager.saveSession(
            userInfo    = userInfoJson.copy(
                username = userInfoJson.username ?: targetUser
            ),
            serverInfo  = newServerInfo,
            rawPass     = targetPass,
            accountName = account.accountName
        )

        // ── Hesabın serverUrl'ini güncelle ────────────────────────────────
        val updatedAccount = account.copy(serverUrl = targetServerUrl)
        // Storing the normalized URL on the account means the next switch to it starts from an
        // already cleaned address.
        sessionManager.updateAccount(updatedAccount)

        // ── Kısa bir süre bekle
        kotlinx.coroutines.delay(500)

        // ── Başarılı: Cache Temizle ───────────────────────────────────────
        clearLocalData()

        Log.d("ACCOUNT_SWITCH", "Session ve Hesap güncellendi. Sessiz sync başlıyor.")

        // ── Yeni hesabın verilerini sessizce çek ──────────────────────────
        safeSyncAfterSwitch()

        // Success means the login and session save worked. The silent re-sync above may still have
        // failed for any section.
        return AccountSwitchResult.Success
    }

    /**
     * Unlike switchAccountValidated, this does not log in or check the credentials. It requests
     * the panel config, ignores the response, and saves a session built only from the account's
     * username, URL and password.
     */
    fun switchAccount(account: Account) {
        viewModelScope.launch {
            _syncState.value = SyncState.REFRESHING_CONFIG
            
            try {
                // APP CONFIG çekildiğinde aktif cihz istisnai olarak saveSession öncesi çekiliyor. 
                val deviceId = UltraStableDeviceId.generate(context)
                val deviceKey = DeviceInfoUtil.generateDeviceKey(context)
                
                panelApi.getAppConfig(deviceId, deviceKey, deviceId)

                val serverUrl = account.serverUrl.orEmpty().takeIf { it.isNotBlank() }.orEmpty()
                val validServerUrl = if (serverUrl.isNotBlank() && !serverUrl.startsWith("http")) "http://$serverUrl" else serverUrl

                // Kullanıcı / şifre zaten elimizde var.
                sessionManager.saveSession(
                    UserInfo(account.username),
                    ServerInfo(validServerUrl),
                    account.password
                )
                
            } catch (e: Exception) {
                _error.value = "Hesap değiştirme hatası: ${e.message}"
                _syncState.value = SyncState.IDLE
            }
        }
    }

    fun removeAccount(username: String, accountName: String? = null, serverUrl: String? = null) {
        viewModelScope.launch {
            // The active username and account name are read before the removal, because the
            // collectors may update them at any time after it.
            val currentUsername = _userInfo.value?.username
            val currentAccountName = _activeAccountName.value
            sessionManager.removeAccount(username, accountName, serverUrl)
            // The active account counts as removed when the usernames match and either no active
            // name is known or the names match.
            if (currentUsername == username && (currentAccountName == null || currentAccountName == accountName)) {
                // Filtering by account name removes the deleted account even if the accounts
                // collector has not yet received the shorter list. The first remaining account
                // becomes active through the validated switch.
                val remaining = _accounts.value.filter { it.accountName != accountName }
                if (remaining.isNotEmpty()) {
                    switchAccountValidated(remaining.first())
                } else {
                    // With no account left, the local tables are emptied and a logout event is
                    // sent, which only reaches a UI that is collecting at that moment.
                    clearLocalData()
                    _logoutEvent.emit(Unit)
                }
            }
        }
    }

    fun refreshUserInfo() {
        viewModelScope.launch {
            homeRepository.refreshUserInfo()
        }
    }

    fun fetchRemoteAccounts() {
        viewModelScope.launch {
            try {
                _syncState.value = SyncState.REFRESHING_CONFIG
                _accountSyncMessage.value = null
                // Any exception here, including one from the repository, ends in the failure
                // message, and the finally block always returns the state to IDLE.
                val result = deviceSyncRepository.registerDeviceAndSyncPlaylists()
                // The panel answers a refused device with its status, so only an active or demo
                // device has fetched its accounts.
                if (result.getOrNull() == "active" || result.getOrNull() == "demo") {
                    _accountSyncMessage.value = "✓ Hesaplar başarıyla güncellendi."
                } else {
                    _accountSyncMessage.value = "✗ Panelde hesap bulunamadı veya cihaz pasif."
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Remote hesaplar çekilemedi", e)
                _accountSyncMessage.value = "✗ Hesaplar çekilemedi: ${e.message}"
            } finally {
                _syncState.value = SyncState.IDLE
            }
        }
    }

    private fun isNetworkReady(): Boolean {
        return try {
            // Any missing service, network or capability object, or any exception, gives false.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            val activeNetwork = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(activeNetwork) ?: return false
            // Both INTERNET and VALIDATED are needed, so a connected network that has not passed
            // the platform's connectivity check still counts as not ready.
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (_: Exception) {
            false
        }
    }

    private fun fetchRegionalWeather(force: Boolean = false) {
        viewModelScope.launch {
            try {
                val currentTime = System.currentTimeMillis()
                // Kayıtlı zaman damgası okunur ama güncellemeyi engellemez
                sessionManager.weatherTimestamp.first()
                
                // Kutu her açılışta güncellenir.
                // Ancak ağ hazır olduğundan emin olmak için bekle
                var retryCount = 0
                // The loop waits at most 10 × 500 ms = 5 s for a validated network. If the network
                // is still not ready, the weather already shown and saved is kept.
                while (!isNetworkReady() && retryCount < 10) {
                    delay(500)
                    retryCount++
                }

                if (!isNetworkReady()) {
                    Log.w("HomeViewModel", "Ağ hazır değil, hava durumu güncellemesi atlandı. Mevcut önbellek korunuyor.")
                    return@launch
                }
                    Log.d("HomeViewModel", "Hava durumu API'den güncelleniyor (Her açılışta otomatik)...")
                    
                    // Panelden gelen anahtarı kullan, yoksa varsayılanı dene
                    val savedKey = sessionManager.panelWeatherApiKey.first() ?: "YOUR_WEATHERAPI_KEY"
                    Log.d("HomeViewModel", "Kullanılan WeatherAPI Anahtarı: ****")
                    
                    // Konum için auto:ip kullan
                    val response = homeRepository.fetchWeather(savedKey, "auto:ip")
                    
                    if (response == null) {
                        Log.e("HomeViewModel", "WeatherAPI Yanıt Dönmedi (null)")
                        return@launch
                    }

                    val current = response.getAsJsonObject("current")
                    val location = response.getAsJsonObject("location")

                    if (current != null && location != null) {
                        // The temperature is truncated, not rounded, so 21.7 °C is shown as "21".
                        // A missing field gives "--" or "BELİRSİZ", which the check below rejects.
                        val temp = current.get("temp_c")?.asDouble?.toInt()?.toString() ?: "--"
                        val city = location.get("name")?.asString ?: "BELİRSİZ"
                        val region = location.get("region")?.asString
                        
                        val conditionObj = current.get("condition")?.takeIf { !it.isJsonNull }?.asJsonObject
                        var iconUrl = conditionObj?.get("icon")?.takeIf { !it.isJsonNull }?.asString ?: ""
                        // Icon URLs that start with "//" have no scheme, so "https:" is added to
                        // make them loadable.
                        if (iconUrl.startsWith("//")) {
                            iconUrl = "https:$iconUrl"
                        }
                        
                        // Konumu daha detaylı ve net hale getir (Eğer bölge ile şehir farklıysa)
                        val displayLocation = if (!region.isNullOrBlank() && !region.equals(city, ignoreCase = true)) {
                            "${city.uppercase()}, ${region.uppercase()}"
                        } else {
                            city.uppercase()
                        }
                        
                        // Geçersiz veri kontrolü — API boş/hatalı cevap verirse önbelleği bozma
                        if (temp != "--" && city.isNotBlank() && !city.equals("BELİRSİZ", ignoreCase = true)) {
                            Log.d("HomeViewModel", "WeatherAPI Başarılı: $displayLocation ${temp}°C, Icon: $iconUrl")
                            sessionManager.saveWeather(temp, displayLocation, currentTime, iconUrl)
                            _weatherInfo.value = WeatherInfo(temp, displayLocation, iconUrl)
                        } else {
                            Log.w("HomeViewModel", "Geçersiz/boş hava durumu verisi (temp=$temp, name=$city). Önbellek korunuyor.")
                        }
                } else {
                    Log.e("HomeViewModel", "WeatherAPI Yanıtı Beklenen Yapıda Değil: $response")
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Hava Durumu Hatası: ${e.message}")
                e.printStackTrace()
                // The error placeholder is set only when nothing is shown yet, so an earlier good
                // reading stays on screen; its icon is the default "Cloud".
                if (_weatherInfo.value == null) _weatherInfo.value = WeatherInfo("--", "HATA")
            }
        }
    }

    /**
     * Config and announcements are in separate try blocks, so a config failure still loads
     * announcements. Because both blocks catch their own errors, callers' catch blocks rarely see
     * an exception from this method.
     */
    private suspend fun refreshPanelConfig() {
        val deviceId = UltraStableDeviceId.generate(context)
        val deviceKey = DeviceInfoUtil.generateDeviceKey(context)

        // 1. App Config (Panel URL, logo, anahtarlar vb. güncelleme)
        try {
            val config = panelApi.getAppConfig(deviceId, deviceKey, deviceId)
            if (config.success) {
                // apiUrl protokolsüz gelebilir — normalize et
                val rawApiUrl = config.apiUrl ?: ""
                val normalizedPanelUrl = if (rawApiUrl.isNotBlank() && !rawApiUrl.startsWith("http")) "http://$rawApiUrl" else rawApiUrl

                sessionManager.savePanelConfig(
                    appName = config.appName,
                    logoUrl = config.appLogoUrl,
                    apiUrl = normalizedPanelUrl,
                    tmdbApiKey = config.tmdbApiKey,
                    tmdbLang = config.tmdbLanguage,
                    weatherApiKey = config.weatherApiKey
                )
                Log.d("HomeViewModel", "Panel config güncellendi: panelUrl=$normalizedPanelUrl")
            }
        } catch (e: Exception) {
            Log.e("HomeViewModel", "getAppConfig hatasi", e)
        }

        // 2. Duyurular
        try {
            val announcements = panelApi.getAnnouncements()
            // Each id is the hash of createdAt, or the list index when createdAt is missing. Two
            // announcements with the same createdAt therefore share an id, and marking one as seen
            // marks both.
            val mapped = announcements.mapIndexed { index, dto ->
                com.os.player.data.models.Notification(
                    id = dto.createdAt?.hashCode() ?: index,
                    title = dto.title ?: "Duyuru",
                    content = dto.content ?: "",
                    date = dto.createdAt ?: ""
                )
            }
            _notifications.value = mapped
            
            val seenIds = sessionManager.seenNotificationIds.first()
            // Unread means the id is not in the saved seen set, so an announcement whose createdAt
            // changes counts as unread again.
            val unreadCount = mapped.count { it.id !in seenIds }
            _unreadCount.value = unreadCount
            
        } catch (e: Exception) {
            Log.e("HomeViewModel", "Duyurular alinmadi", e)
        }
    }

    /**
     * All four content tables are emptied, but episode progress is not, so the observers publish
     * empty lists while resume positions stay stored.
     */
    private suspend fun clearLocalData() {
        categoryDao.clearAll()
        channelDao.clearAll()
        movieDao.clearAll()
        seriesDao.clearAll()
    }

    fun fetchTmdbSeasonDetails(tmdbId: String, seasonNumber: Int) {
        viewModelScope.launch {
            // With TMDB off the season is cleared; with no API key stored, the call returns and
            // the previous season stays shown.
            if (!tmdbUserEnabled) {
                _currentTmdbSeason.value = null
                return@launch
            }
            val apiKey = sessionManager.getTmdbApiKey().first() ?: return@launch
            val lang = getTmdbLanguageTag()
            _currentTmdbSeason.value = homeRepository.fetchTmdbSeason(tmdbId, seasonNumber, apiKey, lang)
        }
    }

    /**
     * The id is resolved in this order: a usable given id, an IMDb id lookup, a search whose
     * results are matched by the cover file name, then the first result of a plain name and year
     * search. It returns null when none finds anything; unlike fetchCleanName, these searches pass
     * no language.
     */
    private suspend fun resolveTmdbId(
        initialTmdbId: String?,
        imdbId: String?,
        coverUrl: String?,
        name: String?,
        date: String?,
        type: String,
        apiKey: String
    ): String? {
        var tmdbId = initialTmdbId
        // Sanitization: Handle "0", "0.0", "null" as empty
        if (tmdbId == "0" || tmdbId == "0.0" || tmdbId == "null") tmdbId = null

        // 1. If the provided ID is valid, we are done
        if (!tmdbId.isNullOrBlank()) return tmdbId

        // 2. Try IMDB ID lookup
        var cleanImdb = imdbId
        if (cleanImdb == "0" || cleanImdb == "0.0" || cleanImdb == "null") cleanImdb = null

        if (!cleanImdb.isNullOrBlank()) {
            val foundId = homeRepository.getTmdbIdFromExternalId(cleanImdb, apiKey, type)
            if (!foundId.isNullOrBlank()) return foundId
        }
        
        // 3. Try Search by Name (Enhanced with Image Match Strategy)
        // Extract year from release date (YYYY-MM-DD or YYYY)
        val year = date?.split("-")?.firstOrNull()?.takeIf { it.isNotBlank() }
        
        // Strategy A: Try matching image filename first if available
        // e.g. "https://image.tmdb.org/t/p/w600_and_h900_bestv2/1q5pgecvENPFLwKBbiFvWrKRnGN.jpg"
        if (!coverUrl.isNullOrBlank() && coverUrl.contains("image.tmdb.org")) {
             // The last path segment is the file name, so a TMDB poster URL ending in a file name
             // is matched against each result's poster_path and backdrop_path.
             val fileName = coverUrl.split("/").lastOrNull()
             if (!fileName.isNullOrBlank() && !name.isNullOrBlank()) {
                 // Search specifically for results and check if they use this image
                 val searchResult = if (type != "tv") {
                     homeRepository.searchTmdbMovieByName(name, apiKey, year)
                 } else {
                     homeRepository.searchTmdbTvByName(name, apiKey, year)
                 }
                 
                 val results = searchResult?.getAsJsonArray("results")
                 if (results != null) {
                     for (res in results) {
                         val obj = res.asJsonObject
                         val poster = obj.get("poster_path")?.takeIf { !it.isJsonNull }?.asString
                         val backdrop = obj.get("backdrop_path")?.takeIf { !it.isJsonNull }?.asString
                         
                         // Check if file name is in poster or backdrop URL
                         if (poster?.contains(fileName) == true || backdrop?.contains(fileName) == true) {
                             // The numeric JSON id is read as a string, which is the form the
                             // callers pass on to the TMDB detail calls.
                             return obj.get("id").asString
                         }
                     }
                 }
             }
        }
        
        // Strategy B: Fallback to basic Name + Year search
        if (!name.isNullOrBlank()) {
            val searchResult = if (type != "tv") {
                // Pass valid year if we have it
                homeRepository.searchTmdbMovieByName(name, apiKey, year)
            } else {
                homeRepository.searchTmdbTvByName(name, apiKey, year)
            }
            
            val results = searchResult?.getAsJsonArray("results")
            // The first result is taken even when nothing matched the cover, so a common title can
            // resolve to another work with the same name.
            if (results != null && results.size() > 0) {
                 // If we passed 'year' to API, TMDB should have filtered correctly.
                 // We take the first result which is usually the best match.
                 return results[0].asJsonObject.get("id").asString
            }
        }

        return null
    }

    // Continue Watching Methods
    fun updateMovieProgress(streamId: Int, position: Long) {
        // The position and the current time are stored together, which is what the recently
        // watched lists read.
        viewModelScope.launch {
            movieDao.updatePlaybackProgress(streamId, position, System.currentTimeMillis())
        }
    }

    fun updateSeriesProgress(seriesId: Int, position: Long) {
        viewModelScope.launch {
            seriesDao.updatePlaybackProgress(seriesId, position, System.currentTimeMillis())
        }
    }

    // ── EPISODE PROGRESS (RESUME WATCHING) ────────────────────────────────────────

    fun saveEpisodeProgress(
        episodeId: String,
        seriesId: Int,
        episodeTitle: String?,
        seasonNumber: Int,
        position: Long,
        duration: Long = 0L
    ) {
        // The episode row and the series row get the same position and nearly the same timestamp,
        // so a series list sorted by last watched moves this series up while the episode keeps its
        // own resume point.
        viewModelScope.launch {
            // 1. Save detailed episode progress
            episodeProgressDao.upsert(
                EpisodeProgress(
                    episodeId = episodeId,
                    seriesId = seriesId,
                    episodeTitle = episodeTitle ?: "",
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
        // The DAO decides which episode counts as last watched for this series.
        return episodeProgressDao.getLastWatchedEpisode(seriesId)
    }

    /** Gets the saved position for a specific episode, or 0 if none is stored. */
    suspend fun getEpisodeProgress(episodeId: String): Long {
        // Returning 0 instead of null lets the player start an episode with no saved progress from
        // the beginning.
        return episodeProgressDao.getEpisodeProgress(episodeId)?.position ?: 0L
    }

    /** Observes all episode progress for a series, keyed by episode id. */
    fun observeEpisodeProgressForSeries(seriesId: Int): Flow<Map<String, EpisodeProgress>> =
        episodeProgressDao.observeAllForSeries(seriesId).map { list ->
            list.associateBy { it.episodeId }
        }

    // ── FAVORITES ─────────────────────────────────────────────────────────────────

    fun toggleMovieFavorite(streamId: Int, isFavorite: Boolean) {
        viewModelScope.launch {
            // These toggles only write the flag; the change reaches the screens through the DAO
            // flows collected in init.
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
            // The current time is stored as the channel's last-watched time, which the live list's
            // recently watched limit (slot 6 of currentLiveStreams) reads.
            channelDao.updateLastWatched(streamId, System.currentTimeMillis())
        }
    }

    // ── NOTIFICATIONS ─────────────────────────────────────────────────────────────

    fun markNotificationsAsSeen() {
        viewModelScope.launch {
            // Only the ids currently loaded are saved, so announcements fetched later still count
            // as unread. The unread count is set to 0 at once, without waiting for the next
            // refreshPanelConfig.
            val ids = _notifications.value.map { it.id }.toSet()
            sessionManager.saveSeenNotificationIds(ids)
            _unreadCount.value = 0
        }
    }

    // ── WEATHER ───────────────────────────────────────────────────────────────────

    data class WeatherInfo(val temp: String, val city: String, val icon: String = "Cloud")
}
