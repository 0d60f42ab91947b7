package com.os.player.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.os.player.data.local.SessionManager
import com.os.player.data.models.TmdbTvDetail
import com.os.player.data.repository.HomeRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    private var currentSeriesFetchJob: Job? = null
    private var currentSeriesIdFetching: String? = null
    private var tmdbUserEnabled: Boolean = false

    private val _error = MutableStateFlow<String?>(null)
    private val _selectedSeriesInfo = MutableStateFlow<JsonObject?>(null)
    private val _currentSeriesLogo = MutableStateFlow<String?>(null)
    private val _currentTmdbTv = MutableStateFlow<TmdbTvDetail?>(null)
    private val _currentSeriesId = MutableStateFlow<Int?>(null)
    private val _currentTmdbSeason = MutableStateFlow<JsonObject?>(null)
    private val _currentSeriesInfoId = MutableStateFlow<String?>(null)

    private val seriesInfoCache = mutableMapOf<String, JsonObject>()
    private val tmdbTvCache = mutableMapOf<String, TmdbTvDetail>()
    private val tmdbTvLogoCache = mutableMapOf<String, String>()

    fun fetchSeriesInfo(seriesId: Int) {
        val seriesIdStr = seriesId.toString()
        val language = getTmdbLanguageTag()
        // Checked before cancelling, so a repeat call for the same series leaves its running fetch
        // alone instead of restarting it.
        if (currentSeriesIdFetching == seriesIdStr && currentSeriesFetchJob?.isActive == true) return
        
        // Cancelling the earlier job keeps a slower response for the previous series from
        // overwriting state set for this one.
        currentSeriesFetchJob?.cancel()
        currentSeriesIdFetching = seriesIdStr
        
        // On a cache hit, state is set synchronously with no reset to null first, so the screen
        // never shows an empty state.
        if (seriesInfoCache.containsKey(seriesIdStr)) {
            _selectedSeriesInfo.value = seriesInfoCache[seriesIdStr]
            _currentSeriesInfoId.value = seriesIdStr
            _currentSeriesId.value = seriesId
            
            val info = seriesInfoCache[seriesIdStr]?.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
            // tmdb_id takes precedence, and tmdb is read only when tmdb_id is absent or JSON null.
            val tmdbId = info?.get("tmdb_id")?.takeIf { !it.isJsonNull }?.asString ?: info?.get("tmdb")?.takeIf { !it.isJsonNull }?.asString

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
            _currentTmdbSeason.value = null 

            // Only the detail cache decides whether to refetch; a cached logo alone still triggers
            // a new request.
            if (tmdbTvCache[tmdbId] == null) {
                currentSeriesFetchJob = viewModelScope.launch {
                    // An empty string is passed when no API key is stored.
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
                            // Logo preference is Turkish, then English or untagged, then any. For
                            // logos tagged [fr, null, tr], the tr entry wins.
                            val filePath = (logos.find { it.iso == "tr" }
                                ?: logos.find { it.iso == "en" || it.iso == null }
                                ?: logos.firstOrNull())?.filePath
                            if (filePath != null) finalLogoUrl = "https://image.tmdb.org/t/p/original$filePath"
                        }
                    }
                    Log.d("TMDB", "Cache miss - re-fetched: Logo=$finalLogoUrl, Cast=${tmdbDetail?.credits?.cast?.size ?: 0}")
                    _currentSeriesLogo.value = finalLogoUrl
                    _currentTmdbTv.value = tmdbDetail
                    // Null results are not cached, so a failed logo or detail lookup is retried on
                    // the next call.
                    if (finalLogoUrl != null) tmdbTvLogoCache[tmdbId] = finalLogoUrl
                    if (tmdbDetail != null) tmdbTvCache[tmdbId] = tmdbDetail
                }
            }
            return
        }

        currentSeriesFetchJob = viewModelScope.launch {
            // Everything is cleared before the network call so the previous series' data is not
            // shown while this one loads; only the numeric id is set at once.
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
                // Cached before TMDB resolution, so the entry exists even if the TMDB calls below
                // fail.
                seriesInfoCache[seriesIdStr] = info
                
                val details = info.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
                val tmdbIdRaw = details?.get("tmdb_id")?.takeIf { !it.isJsonNull }?.asString ?: details?.get("tmdb")?.takeIf { !it.isJsonNull }?.asString
                val imdbId = details?.get("imdb_id")?.takeIf { !it.isJsonNull }?.asString
                val coverUrl = details?.get("cover")?.takeIf { !it.isJsonNull }?.asString ?: details?.get("cover_big")?.takeIf { !it.isJsonNull }?.asString
                val name = details?.get("name")?.takeIf { !it.isJsonNull }?.asString
                val releaseDate = details?.get("releaseDate")?.takeIf { !it.isJsonNull }?.asString ?: details?.get("release_date")?.takeIf { !it.isJsonNull }?.asString
                
                val tmdbId = resolveTmdbId(tmdbIdRaw, imdbId, coverUrl, name, releaseDate, "tv", tmdbApiKey)
                
                if (tmdbUserEnabled && !tmdbId.isNullOrBlank()) {
                    // details is the same JsonObject already stored in seriesInfoCache, so the
                    // resolved id is written into the cached entry too and later cache hits read
                    // it directly.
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
                            if (filePath != null) finalLogoUrl = "https://image.tmdb.org/t/p/original$filePath"
                        }
                    }
                    Log.d("TMDB", "Logo: $finalLogoUrl, Cast size: ${tmdbDetail?.credits?.cast?.size ?: 0}")
                    _currentSeriesLogo.value = finalLogoUrl
                    _currentTmdbTv.value = tmdbDetail
                    if (finalLogoUrl != null) tmdbTvLogoCache[tmdbId] = finalLogoUrl
                    if (tmdbDetail != null) tmdbTvCache[tmdbId] = tmdbDetail

                    // İlk sezonu çek
                    val seasonData = homeRepository.fetchTmdbSeason(tmdbId, 1, tmdbApiKey, language)
                    // Season 1 is fetched only on this network path; the cache-hit path leaves the
                    // season null.
                    _currentTmdbSeason.value = seasonData
                }
            }.onFailure { Log.e("HomeViewModel", "Dizi detayları alınamadı", it) }
        }
    }

}
