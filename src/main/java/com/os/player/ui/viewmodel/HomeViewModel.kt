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
import com.os.player.data.models.TmdbMovieDetail
import com.os.player.data.models.TmdbTvDetail
import com.os.player.data.models.UserInfo
import com.os.player.data.models.VodInfoResponse
import com.os.player.data.repository.DeviceSyncRepository
import com.os.player.data.repository.HomeRepository
import com.os.player.data.repository.LoginRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@OptIn(FlowPreview::class)
@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val homeRepository: HomeRepository,
    private val categoryDao: CategoryDao,
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val episodeProgressDao: EpisodeProgressDao,
    val sessionManager: SessionManager,
    private val panelApi: PanelApi,
    private val loginRepository: LoginRepository,
    private val deviceSyncRepository: DeviceSyncRepository,
) : ViewModel() {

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
    private var currentSeriesIdFetching: String? = null
    private var currentVodFetchJob: Job? = null
    private var currentVodIdFetching: String? = null
    private var hasShownExpiryWarning = false
    var panelTmdbLanguage: String? = null
    private var lastUsedLanguageTag: String? = null
    var userTmdbDataLanguage: String? = null
    private var lastDashboardCardSelected: String? = null
    /**
     * Starts IDLE. isSyncing is a separate flag and is not derived from this state.
     */
    private val _syncState = MutableStateFlow(SyncState.IDLE)
    val syncState = _syncState.asStateFlow()

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing = _isSyncing.asStateFlow()

    private var tmdbUserEnabled = false

    /**
     * TMDB use depends only on the user flag. The panel language plays no part in this check.
     */
    private fun isTmdbEnabled(): Boolean = tmdbUserEnabled

    // ── State ─────────────────────────────────────────────────────────────────
    private val _liveCategories = MutableStateFlow<List<Category>>(emptyList())
    val liveCategories = _liveCategories.asStateFlow()
    private val _vodCategories        = MutableStateFlow<List<Category>>(emptyList())
    val vodCategories: StateFlow<List<Category>> = _vodCategories

    private val _seriesCategories = MutableStateFlow<List<Category>>(emptyList())
    val seriesCategories: StateFlow<List<Category>> = _seriesCategories

    private val _userInfo = MutableStateFlow<UserInfo?>(null)
    val userInfo: StateFlow<UserInfo?> = _userInfo

    private val _serverInfo = MutableStateFlow<ServerInfo?>(null)
    val serverInfo: StateFlow<ServerInfo?> = _serverInfo

    private val _activeAccountName = MutableStateFlow("")
    val activeAccountName: StateFlow<String> = _activeAccountName

    private val _accounts = MutableStateFlow<List<Account>>(emptyList())
    val accounts: StateFlow<List<Account>> = _accounts
    private val _allLiveStreams = MutableStateFlow<List<Channel>>(emptyList())
    val allLiveStreams: StateFlow<List<Channel>> = _allLiveStreams
    private val _allVodStreams = MutableStateFlow<List<Movie>>(emptyList())
    val allVodStreams: StateFlow<List<Movie>> = _allVodStreams
    private val _allSeriesItems = MutableStateFlow<List<Series>>(emptyList())
    val allSeriesItems: StateFlow<List<Series>> = _allSeriesItems
    /**
     * Every selection starts on favourites, which the three stream flows take from the DAO list
     * instead of paging.
     */
    private val _selectedLiveCategoryId = MutableStateFlow(AppConstants.FAVORITES_ID)
    val selectedLiveCategoryId: StateFlow<String> = _selectedLiveCategoryId
    private val _selectedVodCategoryId = MutableStateFlow(AppConstants.FAVORITES_ID)
    val selectedVodCategoryId: StateFlow<String> = _selectedVodCategoryId
    private val _selectedSeriesCategoryId = MutableStateFlow(AppConstants.FAVORITES_ID)
    val selectedSeriesCategoryId: StateFlow<String> = _selectedSeriesCategoryId
    private val _vodSearchQuery = MutableStateFlow("")
    val vodSearchQuery: StateFlow<String> = _vodSearchQuery
    private val _vodSortOrder = MutableStateFlow(VodsSortOrder.ADDED_DESC)
    val vodSortOrder: StateFlow<VodsSortOrder> = _vodSortOrder
    private val _seriesSearchQuery = MutableStateFlow("")
    val seriesSearchQuery: StateFlow<String> = _seriesSearchQuery
    private val _notifications = MutableStateFlow<List<Notification>>(emptyList())
    val notifications: StateFlow<List<Notification>> = _notifications

    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount

    private val _seriesSortOrder = MutableStateFlow(VodsSortOrder.ADDED_DESC)
    val seriesSortOrder: StateFlow<VodsSortOrder> = _seriesSortOrder
    private val _liveSearchQuery = MutableStateFlow<String>("")
    val liveSearchQuery: StateFlow<String> = _liveSearchQuery
    private val _liveSortOrder = MutableStateFlow(VodsSortOrder.ADDED_DESC) // default
    val liveSortOrder: StateFlow<VodsSortOrder> = _liveSortOrder

    // Categories unlocked for the current session only
    private val _sessionUnlockedVodCategoryIds = MutableStateFlow<Set<String>>(emptySet())
    val sessionUnlockedVodCategoryIds: StateFlow<Set<String>> = _sessionUnlockedVodCategoryIds

    private val _sessionUnlockedSeriesCategoryIds = MutableStateFlow<Set<String>>(emptySet())
    val sessionUnlockedSeriesCategoryIds: StateFlow<Set<String>> = _sessionUnlockedSeriesCategoryIds

    private val _sessionUnlockedLiveCategoryIds = MutableStateFlow<Set<String>>(emptySet())
    val sessionUnlockedLiveCategoryIds: StateFlow<Set<String>> = _sessionUnlockedLiveCategoryIds

    private val _isLiveEditMode = MutableStateFlow(false)
    val isLiveEditMode: StateFlow<Boolean> = _isLiveEditMode

    /**
     * Favourites are always observed from the DAO, even while another category is selected, so any
     * change to favourites re-runs the pipeline. Sort and query are paired in a nested combine so
     * the outer combine takes three flows. Filtering runs on Dispatchers.Default.
     * WhileSubscribed(5000) keeps the upstream alive for five seconds after the last collector
     * leaves, and the initial value is an empty list.
     */
    val currentLiveStreams: StateFlow<List<Channel>> =
        combine(
            _selectedLiveCategoryId,
            channelDao.getChannels(AppConstants.FAVORITES_ID),
            combine(_liveSortOrder, _liveSearchQuery) { sort, query -> sort to query },
        ) { catId, favs, (sort, query) ->
            Triple(catId, favs, sort to query)
        }.flatMapLatest { (catId, favs, params) ->
            val (sort, query) = params
            // The favourites list is already fully loaded, so it is filtered in one pass. Other
            // categories are read page by page, and the query and sort are applied to each emitted
            // list.
            if (catId == AppConstants.FAVORITES_ID) {
                flowOf(applyFilters(favs, query, sort))
            } else {
                pagingDataFlow { p, l -> channelDao.getPaged(catId, null, p, l) }.map { it.applyRuntimeFilters(query, sort) }
            }
        }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Same pipeline as currentLiveStreams, for movies.
     */
    val currentVodStreams: StateFlow<List<Movie>> =
        combine(
            _selectedVodCategoryId,
            movieDao.getMovies(AppConstants.FAVORITES_ID),
            combine(_vodSortOrder, _vodSearchQuery) { s, q -> s to q },
        ) { id, favs, p ->
            Triple(id, favs, p)
        }.flatMapLatest { (catId, favs, params) ->
            val (sort, query) = params
            if (catId == AppConstants.FAVORITES_ID) {
                flowOf(applyFilters(favs, query, sort))
            } else {
                pagingDataFlow { p, l -> movieDao.getPaged(catId, null, p, l) }.map { it.applyRuntimeFilters(query, sort) }
            }
        }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Unlike the two flows above, this combine returns the inner flow itself and flatMapLatest
     * switches to it. A change of category, favourites, sort or query cancels the previous inner
     * flow, so paging for an old category stops emitting.
     */
    val currentSeries: StateFlow<List<Series>> =
        combine(
            _selectedSeriesCategoryId,
            seriesDao.getSeries(AppConstants.FAVORITES_ID),
            _seriesSortOrder,
            _seriesSearchQuery,
        ) { catId, favs, sort, query ->
            if (catId == AppConstants.FAVORITES_ID) {
                flowOf(applyFilters(favs, query, sort))
            } else {
                pagingDataFlow { p, l -> seriesDao.getPaged(catId, null, p, l) }.map { it.applyRuntimeFilters(query, sort) }
            }
        }.flatMapLatest { it }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _selectedVodInfo = MutableStateFlow<VodInfoResponse?>(null)
    val selectedVodInfo: StateFlow<VodInfoResponse?> = _selectedVodInfo
    private val _selectedSeriesInfo = MutableStateFlow<JsonObject?>(null)
    val selectedSeriesInfo: StateFlow<JsonObject?> = _selectedSeriesInfo

    private val _epgEntries = MutableStateFlow<List<EpgEntry>>(emptyList())
    val epgEntries: StateFlow<List<EpgEntry>> = _epgEntries

    private val _isEpgLoading = MutableStateFlow(false)
    val isEpgLoading: StateFlow<Boolean> = _isEpgLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _accountSyncMessage = MutableStateFlow<String>("")
    val accountSyncMessage: StateFlow<String> = _accountSyncMessage
    private val _currentVodLogo = MutableStateFlow<String?>(null)
    val currentVodLogo: StateFlow<String?> = _currentVodLogo
    private val _currentSeriesLogo = MutableStateFlow<String?>(null)
    val currentSeriesLogo: StateFlow<String?> = _currentSeriesLogo

    /**
     * Starts from a default-constructed detail rather than null, so collectors never receive null.
     */
    private val _currentTmdbMovie = MutableStateFlow(TmdbMovieDetail())
    val currentTmdbMovie: StateFlow<TmdbMovieDetail> = _currentTmdbMovie
    private val _currentTmdbTv = MutableStateFlow(TmdbTvDetail())
    val currentTmdbTv: StateFlow<TmdbTvDetail> = _currentTmdbTv

    /**
     * -1 is the value before any movie is selected.
     */
    private val _currentVodId = MutableStateFlow(-1)
    val currentVodId: StateFlow<Int> = _currentVodId
    /**
     * Empty until a detail id is set.
     */
    private val _currentVodInfoId = MutableStateFlow("")
    val currentVodInfoId: StateFlow<String> = _currentVodInfoId
    private val _currentSeriesInfoId = MutableStateFlow("")
    val currentSeriesInfoId: StateFlow<String> = _currentSeriesInfoId
    /**
     * -1 is the value before any series is selected.
     */
    private val _currentSeriesId = MutableStateFlow(-1)
    val currentSeriesId: StateFlow<Int> = _currentSeriesId

    private val _isLiveLoading = MutableStateFlow(false)
    val isLiveLoading: StateFlow<Boolean> = _isLiveLoading

    /**
     * This flow has no replay and no buffer. emit suspends until every current collector has taken
     * the event, and an event emitted while nobody collects is lost.
     */
    private val _logoutEvent = MutableSharedFlow<Unit>()
    val logoutEvent: SharedFlow<Unit> = _logoutEvent

    private val _isVodLoading = MutableStateFlow(false)
    val isVodLoading: StateFlow<Boolean> = _isVodLoading

    private val _isSeriesLoading = MutableStateFlow(false)
    val isSeriesLoading: StateFlow<Boolean> = _isSeriesLoading

    private val _currentTmdbSeason = MutableStateFlow<JsonObject?>(null)
    val currentTmdbSeason: StateFlow<JsonObject?> = _currentTmdbSeason
    /**
     * Unlike _resolvedCleanNames, this map is not observable, so writing to it alone does not
     * reach the UI.
     */
    private val cleanTitleCache = mutableMapOf<String, String>()

    private val _resolvedCleanNames = MutableStateFlow<Map<String, String>>(emptyMap())
    val resolvedCleanNames: StateFlow<Map<String, String>> = _resolvedCleanNames
    // ── Weather ───────────────────────────────────────────────────────────────
    private val _weatherInfo = MutableStateFlow<WeatherInfo?>(null)
    val weatherInfo: StateFlow<WeatherInfo?> = _weatherInfo

    /**
     * These are exposed as-is from sessionManager, and this ViewModel keeps no copy of them.
     */
    val lastUpdateLive: StateFlow<Long> = sessionManager.lastUpdateLive
    val lastUpdateVod: StateFlow<Long> = sessionManager.lastUpdateVod
    val lastUpdateSeries: StateFlow<Long> = sessionManager.lastUpdateSeries
    val parentalPin: StateFlow<String> = sessionManager.parentalPin
    val parentalEditProtected: StateFlow<Boolean> = sessionManager.parentalEditProtected
    val uiMode: StateFlow<Int> = sessionManager.uiMode

    // Lookup caches for detail responses and TMDB data
    private val vodInfoCache = mutableMapOf<String, VodInfoResponse>()
    /**
     * TMDB movie data is keyed by an Int id, while the TV caches below are keyed by String. A
     * lookup must use the matching key type. These maps live as long as this ViewModel.
     */
    private val tmdbMovieCache = mutableMapOf<Int, TmdbMovieDetail>()
    private val tmdbLogoCache = mutableMapOf<Int, String>()
    private val seriesInfoCache = mutableMapOf<String, JsonObject>()
    private val tmdbTvCache = mutableMapOf<String, TmdbTvDetail>()
    private val tmdbTvLogoCache = mutableMapOf<String, String>()

    // How long fetched weather stays valid, in milliseconds
    private val weatherCacheExpiry = 30 * 60 * 1000L

}
