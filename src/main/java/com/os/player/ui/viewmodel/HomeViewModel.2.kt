package com.os.player.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.os.player.data.api.PanelApi
import com.os.player.data.local.CategoryDao
import com.os.player.data.local.ChannelDao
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
import com.os.player.data.models.UserInfo
import com.os.player.data.models.VodInfoResponse
import com.os.player.data.repository.DeviceSyncRepository
import com.os.player.data.repository.HomeRepository
import com.os.player.data.repository.LoginRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Screen state for the live, VOD and series sections. Lists come from the repository, and the
 * filtered views are derived from them plus the user's category, search, sort and parental-unlock
 * choices. Session-backed settings are exposed as StateFlows scoped to viewModelScope.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val homeRepository: HomeRepository,
    private val categoryDao: CategoryDao,
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val episodeProgressDao: EpisodeProgressDao,
    private val sessionManager: SessionManager,
    private val panelApi: PanelApi,
    private val loginRepository: LoginRepository,
    private val deviceSyncRepository: DeviceSyncRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _syncState = MutableStateFlow(SyncState.IDLE)
    val syncState: StateFlow<SyncState> = _syncState.asStateFlow()

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    /**
     * Stays true until the session emits the stored preference.
     */
    private var tmdbUserEnabled: Boolean = true

    private val _liveCategories = MutableStateFlow<List<Category>>(emptyList())
    val liveCategories: StateFlow<List<Category>> = _liveCategories.asStateFlow()

    private val _vodCategories = MutableStateFlow<List<Category>>(emptyList())
    val vodCategories: StateFlow<List<Category>> = _vodCategories.asStateFlow()

    private val _seriesCategories = MutableStateFlow<List<Category>>(emptyList())
    val seriesCategories: StateFlow<List<Category>> = _seriesCategories.asStateFlow()

    private val _userInfo = MutableStateFlow<UserInfo?>(null)
    val userInfo: StateFlow<UserInfo?> = _userInfo.asStateFlow()

    private val _serverInfo = MutableStateFlow<ServerInfo?>(null)
    val serverInfo: StateFlow<ServerInfo?> = _serverInfo.asStateFlow()

    private val _activeAccountName = MutableStateFlow<String?>(null)
    val activeAccountName: StateFlow<String?> = _activeAccountName.asStateFlow()

    private val _accounts = MutableStateFlow<List<Account>>(emptyList())
    val accounts: StateFlow<List<Account>> = _accounts.asStateFlow()

    private val _allLiveStreams = MutableStateFlow<List<Channel>>(emptyList())
    val allLiveStreams: StateFlow<List<Channel>> = _allLiveStreams.asStateFlow()

    private val _allVodStreams = MutableStateFlow<List<Movie>>(emptyList())
    val allVodStreams: StateFlow<List<Movie>> = _allVodStreams.asStateFlow()

    private val _allSeriesItems = MutableStateFlow<List<Series>>(emptyList())
    val allSeriesItems: StateFlow<List<Series>> = _allSeriesItems.asStateFlow()

    private val _selectedLiveCategoryId = MutableStateFlow<String?>(null)
    val selectedLiveCategoryId: StateFlow<String?> = _selectedLiveCategoryId.asStateFlow()

    private val _selectedVodCategoryId = MutableStateFlow<String?>(null)
    val selectedVodCategoryId: StateFlow<String?> = _selectedVodCategoryId.asStateFlow()

    private val _selectedSeriesCategoryId = MutableStateFlow<String?>(null)
    val selectedSeriesCategoryId: StateFlow<String?> = _selectedSeriesCategoryId.asStateFlow()

    private val _vodSearchQuery = MutableStateFlow("")
    val vodSearchQuery: StateFlow<String> = _vodSearchQuery.asStateFlow()

    private val _vodSortOrder = MutableStateFlow(VodsSortOrder.RECENT)
    val vodSortOrder: StateFlow<VodsSortOrder> = _vodSortOrder.asStateFlow()

    private val _seriesSearchQuery = MutableStateFlow("")
    val seriesSearchQuery: StateFlow<String> = _seriesSearchQuery.asStateFlow()

    private val _notifications = MutableStateFlow<List<Notification>>(emptyList())
    val notifications: StateFlow<List<Notification>> = _notifications.asStateFlow()

    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount.asStateFlow()

    private val _seriesSortOrder = MutableStateFlow(VodsSortOrder.RECENT)
    val seriesSortOrder: StateFlow<VodsSortOrder> = _seriesSortOrder.asStateFlow()

    private val _liveSearchQuery = MutableStateFlow("")
    val liveSearchQuery: StateFlow<String> = _liveSearchQuery.asStateFlow()

    private val _liveSortOrder = MutableStateFlow(VodsSortOrder.DEFAULT)
    val liveSortOrder: StateFlow<VodsSortOrder> = _liveSortOrder.asStateFlow()

    /**
     * These unlock sets live only in this view model, and nothing here persists them. They start
     * empty each time the view model is created, so protected categories are locked again.
     */
    private val _sessionUnlockedVodCategoryIds = MutableStateFlow<Set<String>>(emptySet())
    val sessionUnlockedVodCategoryIds: StateFlow<Set<String>> = _sessionUnlockedVodCategoryIds.asStateFlow()

    private val _sessionUnlockedSeriesCategoryIds = MutableStateFlow<Set<String>>(emptySet())
    val sessionUnlockedSeriesCategoryIds: StateFlow<Set<String>> = _sessionUnlockedSeriesCategoryIds.asStateFlow()

    private val _sessionUnlockedLiveCategoryIds = MutableStateFlow<Set<String>>(emptySet())
    val sessionUnlockedLiveCategoryIds: StateFlow<Set<String>> = _sessionUnlockedLiveCategoryIds.asStateFlow()

    private val _isLiveEditMode = MutableStateFlow(false)
    val isLiveEditMode: StateFlow<Boolean> = _isLiveEditMode.asStateFlow()

    /**
     * combine over a list lets more than five flows feed one result, but the lambda gets an
     * untyped array, so each cast below depends on the position in this list. Reordering or
     * inserting a flow means renumbering every args index. The order is all channels, category,
     * search, sort, unlocked ids, edit mode and the watched limit.
     */
    private val currentLiveStreams: StateFlow<List<Channel>> = combine(
        listOf(_allLiveStreams, _selectedLiveCategoryId, _liveSearchQuery, _liveSortOrder, _sessionUnlockedLiveCategoryIds, _isLiveEditMode, sessionManager.getRecentlyWatchedLimit())
    ) { args ->
        val allStreams = args[0] as List<Channel>
        // A null category id means no category filter, so every stream passes this step.
        val categoryId = args[1] as String?
        val query = args[2] as String
        val sortOrder = args[3] as VodsSortOrder
        val unlockedIds = args[4] as Set<String>
        // In edit mode, adult channels stay in the list. Outside it they are dropped.
        val isEditMode = args[5] as Boolean
        val watchedLimit = args[6] as Int

        val filtered = if (categoryId == null) {
            allStreams
        } else {
            allStreams.filter { it.categoryId == categoryId }
        }.filter {
            // A protected channel stays visible only while its category id is in the set unlocked
            // for this session. Unprotected channels always pass.
            if (it.isProtected == 0) return@filter true
            if (it.categoryId in unlockedIds) return@filter true
            false
        }.filter { it.isAdult == 0 || isEditMode || false }

        when (sortOrder) {
            VodsSortOrder.AZ -> filtered.sortedBy { it.name.lowercase() }
            VodsSortOrder.ZA -> filtered.sortedByDescending { it.name.lowercase() }
            // For live channels, RECENT means most recently watched, not most recently added. It
            // sorts by watchedAt and keeps at most watchedLimit items. A limit of 0 yields an
            // empty list, and a negative limit makes take throw.
            VodsSortOrder.RECENT -> filtered.sortedByDescending { it.watchedAt }.take(watchedLimit)
            else -> filtered
        }
    }.stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, emptyList())

    /**
     * Same positional contract as the live list, with different slots. Index 5 is the recently
     * added limit and index 6 is the recently watched limit. Swapping the two getters in the list
     * would silently swap the caps.
     */
    private val currentVodStreams: StateFlow<List<Movie>> = combine(
        listOf(_allVodStreams, _selectedVodCategoryId, _vodSearchQuery, _vodSortOrder, _sessionUnlockedVodCategoryIds, sessionManager.getRecentlyAddedLimit(), sessionManager.getRecentlyWatchedLimit())
    ) { args ->
        val allStreams = args[0] as List<Movie>
        val categoryId = args[1] as String?
        val query = args[2] as String
        val sortOrder = args[3] as VodsSortOrder
        val unlockedIds = args[4] as Set<String>
        val addedLimit = args[5] as Int
        val watchedLimit = args[6] as Int

        val categoryFiltered = if (categoryId == null) {
            allStreams
        } else {
            allStreams.filter { it.categoryId == categoryId }
        }.filter {
            if (it.isProtected == 0) return@filter true
            if (it.categoryId in unlockedIds) return@filter true
            false
        }.filter { it.isAdult == 0 }

        // A blank query, whether empty or whitespace only, skips the text filter entirely.
        // Otherwise the match is a case-insensitive substring of the name.
        val searchFiltered = if (query.isBlank()) {
            categoryFiltered
        } else {
            categoryFiltered.filter {
                it.name.contains(query, ignoreCase = true)
            }
        }

        when (sortOrder) {
            // Here RECENT sorts by addedDate and caps at addedLimit. RECENTLY_WATCHED uses
            // watchedAt and watchedLimit instead.
            VodsSortOrder.RECENT -> searchFiltered.sortedByDescending { it.addedDate }.take(addedLimit)
            VodsSortOrder.RECENTLY_WATCHED -> searchFiltered.sortedByDescending { it.watchedAt }.take(watchedLimit)
            // This compares names with String natural order, without lowercasing, so "Zorro" sorts
            // before "avatar". The live list lowercases first.
            VodsSortOrder.AZ -> searchFiltered.sortedBy { it.name }
            VodsSortOrder.ZA -> searchFiltered.sortedByDescending { it.name }
            else -> searchFiltered
        }
    }.stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, emptyList())

    /**
     * Positional contract identical to the VOD list. Index 5 is the added limit and index 6 is the
     * watched limit.
     */
    private val currentSeries: StateFlow<List<Series>> = combine(
        listOf(_allSeriesItems, _selectedSeriesCategoryId, _seriesSearchQuery, _seriesSortOrder, _sessionUnlockedSeriesCategoryIds, sessionManager.getRecentlyAddedLimit(), sessionManager.getRecentlyWatchedLimit())
    ) { args ->
        val allItems = args[0] as List<Series>
        val categoryId = args[1] as String?
        val query = args[2] as String
        val sortOrder = args[3] as VodsSortOrder
        val unlockedIds = args[4] as Set<String>
        val addedLimit = args[5] as Int
        val watchedLimit = args[6] as Int

        val categoryFiltered = if (categoryId == null) {
            allItems
        } else {
            allItems.filter { it.categoryId == categoryId }
        }.filter {
            if (it.isProtected == 0) return@filter true
            if (it.categoryId in unlockedIds) return@filter true
            false
        }.filter { it.isAdult == 0 }

        val searchFiltered = if (query.isBlank()) {
            categoryFiltered
        } else {
            categoryFiltered.filter {
                // Series search also matches the plot. A null plot never matches, so such items
                // are found by name only.
                it.name.contains(query, ignoreCase = true) || (it.plot?.contains(query, ignoreCase = true) == true)
            }
        }

        when (sortOrder) {
            VodsSortOrder.RECENT -> searchFiltered.sortedByDescending { it.addedDate }.take(addedLimit)
            VodsSortOrder.RECENTLY_WATCHED -> searchFiltered.sortedByDescending { it.watchedAt }.take(watchedLimit)
            VodsSortOrder.AZ -> searchFiltered.sortedBy { it.name }
            VodsSortOrder.ZA -> searchFiltered.sortedByDescending { it.name }
            else -> searchFiltered
        }
    }.stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, emptyList())

    private val _selectedVodInfo = MutableStateFlow<VodInfoResponse?>(null)
    val selectedVodInfo: StateFlow<VodInfoResponse?> = _selectedVodInfo.asStateFlow()

    private val _selectedSeriesInfo = MutableStateFlow<JsonObject?>(null)
    val selectedSeriesInfo: StateFlow<JsonObject?> = _selectedSeriesInfo.asStateFlow()

    private val _epgEntries = MutableStateFlow<List<EpgEntry>>(emptyList())
    val epgEntries: StateFlow<List<EpgEntry>> = _epgEntries.asStateFlow()

    private val _isEpgLoading = MutableStateFlow(false)
    val isEpgLoading: StateFlow<Boolean> = _isEpgLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _accountSyncMessage = MutableStateFlow<String?>(null)
    val accountSyncMessage: StateFlow<String?> = _accountSyncMessage.asStateFlow()

    /**
     * Eagerly starts collecting at creation, so the value is ready before any screen subscribes.
     * It reads 0L until the session emits.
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
     * WhileSubscribed(5000) keeps the upstream alive for 5 s after the last subscriber leaves. A
     * quick configuration change therefore does not restart it. The value is null until the first
     * emission.
     */
    val parentalPin = sessionManager.getParentalPin().stateIn(
        viewModelScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5000), null
    )

    /**
     * Same 5 s sharing window as the PIN. The value is false until the session emits.
     */
    val parentalEditProtected = sessionManager.getParentalEditProtected().stateIn(
        viewModelScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5000), false
    )

    /**
     * Mode 0 is reported until the session emits the stored value.
     */
    val uiMode = sessionManager.getUiMode().stateIn(
        viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, 0
    )

    private val _currentVodLogo = MutableStateFlow<String?>(null)
    val currentVodLogo: StateFlow<String?> = _currentVodLogo.asStateFlow()

    private val _currentSeriesLogo = MutableStateFlow<String?>(null)
    val currentSeriesLogo: StateFlow<String?> = _currentSeriesLogo.asStateFlow()

    private val _currentTmdbMovie = MutableStateFlow<com.os.player.ui.viewmodel.TmdbMovie?>(null)
    val currentTmdbMovie: StateFlow<com.os.player.ui.viewmodel.TmdbMovie?> = _currentTmdbMovie.asStateFlow()

    private val _currentTmdbTv = MutableStateFlow<com.os.player.ui.viewmodel.TmdbMovie?>(null)
    val currentTmdbTv: StateFlow<com.os.player.ui.viewmodel.TmdbMovie?> = _currentTmdbTv.asStateFlow()

    private val _currentVodId = MutableStateFlow<String?>(null)
    val currentVodId: StateFlow<String?> = _currentVodId.asStateFlow()

    private val _currentVodInfoId = MutableStateFlow<String?>(null)
    val currentVodInfoId: StateFlow<String?> = _currentVodInfoId.asStateFlow()

    private val _currentSeriesInfoId = MutableStateFlow<String?>(null)
    val currentSeriesInfoId: StateFlow<String?> = _currentSeriesInfoId.asStateFlow()

    private val _currentSeriesId = MutableStateFlow<String?>(null)
    val currentSeriesId: StateFlow<String?> = _currentSeriesId.asStateFlow()

    private val _isLiveLoading = MutableStateFlow(false)
    val isLiveLoading: StateFlow<Boolean> = _isLiveLoading.asStateFlow()

    private val _logoutEvent = MutableSharedFlow<Unit>()
    val logoutEvent: SharedFlow<Unit> = _logoutEvent.asSharedFlow()

    private val _isVodLoading = MutableStateFlow(false)
    val isVodLoading: StateFlow<Boolean> = _isVodLoading.asStateFlow()

    private val _isSeriesLoading = MutableStateFlow(false)
    val isSeriesLoading: StateFlow<Boolean> = _isSeriesLoading.asStateFlow()

    private val _currentTmdbSeason = MutableStateFlow<Any?>(null)
    val currentTmdbSeason: StateFlow<Any?> = _currentTmdbSeason.asStateFlow()

    /**
     * This is a plain mutable map, so it has no synchronisation of its own.
     */
    private val cleanTitleCache = mutableMapOf<String, String>()

    private val _resolvedCleanNames = MutableStateFlow<Map<String, String>>(emptyMap())
    val resolvedCleanNames: StateFlow<Map<String, String>> = _resolvedCleanNames.asStateFlow()

    private val _weatherInfo = MutableStateFlow<WeatherInfo?>(null)
    val weatherInfo: StateFlow<WeatherInfo?> = _weatherInfo.asStateFlow()
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. The Long suffix on the last factor keeps the value in
     * Long.
     */
    private val weatherCacheExpiry = 24 * 60 * 60 * 1000L // 24 hours

    init {
        viewModelScope.launch {
            homeRepository.observeAllChannels().collect { channels ->
                val mappedChannels = channels.map {
                    // The list mapping leaves hlsUrl empty and fixes resolution to "HD". Neither
                    // value in these list items comes from the stored channel.
                    Channel(
                        streamId = it.streamId,
                        categoryId = it.categoryId,
                        name = it.name,
                        logoUrl = it.logoUrl,
                        hlsUrl = "",
                        resolution = "HD",
                        epgChannelId = it.epgChannelId,
                        watchedAt = it.watchedAt,
                        isProtected = it.isProtected,
                        isAdult = it.isAdult
                    )
                }
                // Orders channels numerically by streamId, so "9" comes before "10". Ids that are
                // not integers get Int.MAX_VALUE and go last. sortedBy is stable, so they keep
                // their source order. Example: "10", "abc", "9" becomes "9", "10", "abc".
                val sortedChannels = mappedChannels.sortedBy { it.streamId.toIntOrNull() ?: Int.MAX_VALUE }
                _allLiveStreams.value = sortedChannels
            }
        }

        viewModelScope.launch {
            homeRepository.observeAllMovies().collect { movies ->
                val mappedMovies = movies.map {
                    Movie(
                        streamId = it.streamId,
                        categoryId = it.categoryId,
                        name = it.name,
                        posterUrl = it.posterUrl,
                        resolution = it.resolution,
                        container = it.container,
                        hlsUrl = "",
                        description = null,
                        addedDate = it.addedDate,
                        watchedAt = it.watchedAt,
                        isProtected = it.isProtected,
                        isAdult = it.isAdult
                    )
                }
                // Same numeric ordering by streamId as the channels. Non-numeric ids go last in
                // source order.
                val sortedMovies = mappedMovies.sortedBy { it.streamId.toIntOrNull() ?: Int.MAX_VALUE }
                _allVodStreams.value = sortedMovies
            }
        }

        viewModelScope.launch {
            homeRepository.observeAllSeries().collect { seriesList ->
                // Al inicio de la app: filtramos solo los adultos (isAdult == 1).
                val filteredSeries = seriesList.filter { it.isAdult != 1 }
                val mappedSeries = filteredSeries.map {
                    Series(
                        seriesId = it.seriesId,
                        categoryId = it.categoryId,
                        name = it.name,
                        posterUrl = it.posterUrl,
                        plot = it.plot,
                        year = it.year,
                        rating = it.rating,
                        addedDate = it.addedDate,
                        watchedAt = it.watchedAt,
                        isProtected = it.isProtected,
                        isAdult = it.isAdult
                    )
                }
                // Same numeric ordering, by seriesId.
                val sortedMusic = mappedSeries.sortedBy { it.seriesId.toIntOrNull() ?: Int.MAX_VALUE }
                _allSeriesItems.value = sortedMusic
            }
        }

        viewModelScope.launch {
            sessionManager.getUserInfo().collect { userInfo ->
                _userInfo.value = userInfo
            }
        }

        viewModelScope.launch {
            sessionManager.getServerInfo().collect { serverInfo ->
                _serverInfo.value = serverInfo
            }
        }

        // A null stored language falls back to "es-ES". TmdbService.language is shared state
        // outside this view model, so the latest emission from any collector wins.
        viewModelScope.launch {
            sessionManager.getTmdbLanguage().collect { lang ->
                TmdbService.language = lang ?: "es-ES"
            }
        }
        viewModelScope.launch {
            sessionManager.getTmdbUserEnabled().collect { enabled ->
                tmdbUserEnabled = enabled
            }
        }
        // Same "es-ES" fallback, applied to the separate data language.
        viewModelScope.launch {
            sessionManager.getTmdbDataLanguage().collect { lang ->
                TmdbService.dataLanguage = lang ?: "es-ES"
            }
        }
        viewModelScope.launch {
            sessionManager.getActiveAccountName().collect { accountName ->
                _activeAccountName.value = accountName
            }
        }

        // Builds a playlist key from host, username and password, with missing parts as empty
        // strings. Null user info gives an empty key. distinctUntilChanged ignores repeats, and
        // drop(1) skips the value present at startup, so only later playlist switches get through.
        viewModelScope.launch {
            // Cambios de playlist posteriores a la primera emisión
            sessionManager.getUserInfo().map { info ->
                val playlist = info?.let { "${it.host ?: ""}_${it.username ?: ""}_${it.password ?: ""}" } ?: ""
                // The key is passed through SessionUtils.getPlaylistId before the comparison, so
                // two logins with equal host, username and password count as the same playlist.
                com.os.player.ui.utils.SessionUtils.getPlaylistId(playlist)
            }
                .distinctUntilChanged()
                .drop(1)
                .collect { }
        }

        viewModelScope.launch {
            sessionManager.getAccounts().collect { accounts ->
                _accounts.value = accounts
            }
        }

        // Weather info from the values stored in the session
        viewModelScope.launch {
            // Weather is shown only when temperature, city and icon code are all stored. If any
            // one is null, the whole value is null.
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

        observeCategories()

        // Ejecutar la sincronización automática de streams
        checkAndAutoSync()

        // Observar el orden de clasificación
        observeSortOrder()
    }

    // --- TMDB Cache ---
    private val vodInfoCache = mutableMapOf<String?, VodInfoResponse?>()
    /**
     * Keys and values are nullable, so a null id can be a key and get returns null both for a
     * missing entry and for a stored null. Only containsKey tells the two apart.
     */
    private val tmdbMovieCache = mutableMapOf<String?, com.os.player.ui.viewmodel.TmdbMovie?>()
    private val tmdbLogoCache = mutableMapOf<String?, String?>()
    private val seriesInfoCache = mutableMapOf<String?, com.os.player.data.api.XtreamInfoBody?>()
    private val tmdbTvCache = mutableMapOf<String?, com.os.player.ui.viewmodel.TmdbMovie?>()
    private val tmdbTvLogoCache = mutableMapOf<String?, String?>()

}
