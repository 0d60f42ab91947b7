package com.os.player.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.os.player.data.local.CategoryDao
import com.os.player.data.local.ChannelDao
import com.os.player.data.local.MovieDao
import com.os.player.data.local.SeriesDao
import com.os.player.data.local.SessionManager
import com.os.player.data.repository.HomeRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val categoryDao: CategoryDao,
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val sessionManager: SessionManager
) : ViewModel() {

    private var tmdbUserEnabled = false
    private val _currentTmdbSeason = MutableStateFlow<JsonObject?>(null)

    private suspend fun clearLocalData() {
        categoryDao.clearAll()
        channelDao.clearAll()
        movieDao.clearAll()
        seriesDao.clearAll()
    }

    fun fetchTmdbSeasonDetails(tmdbId: String, seasonNumber: Int) {
        viewModelScope.launch {
            // With TMDB turned off, clear the season so details from an earlier call are not kept.
            if (!tmdbUserEnabled) {
                _currentTmdbSeason.value = null
                return@launch
            }
            // Without a stored API key the current season value is left as it was.
            val apiKey = sessionManager.getTmdbApiKey().first() ?: return@launch
            val lang = getTmdbLanguageTag()
            _currentTmdbSeason.value = homeRepository.fetchTmdbSeason(tmdbId, seasonNumber, apiKey, lang)
        }
    }

    private suspend fun resolveTmdbId(
        initialTmdbId: String?,
        imdbId: String?,
        coverUrl: String?,
        name: String?,
        date: String?,
        type: String?,
        apiKey: String?
    ): String? {
        // Resolution order: a usable given ID, then IMDb lookup, then poster filename match, then
        // name search. Returns null when every step fails.
        var tmdbId = initialTmdbId
        // Sanitization: Handle "0", "0.0", "null" as empty
        if (tmdbId == "0" || tmdbId == "0.0" || tmdbId == "null") tmdbId = null

        // 1. If the provided ID is valid, we are done
        if (!tmdbId.isNullOrBlank()) return tmdbId

        // 2. Try IMDB ID lookup
        var cleanImdb = imdbId
        // The same placeholder values as for tmdbId count as no IMDb ID.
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
             // For ".../w600_and_h900_bestv2/abc.jpg" fileName is "abc.jpg". It is matched as a
             // substring of each result's poster_path or backdrop_path.
             val fileName = coverUrl.split("/").lastOrNull()
             if (!fileName.isNullOrBlank() && !name.isNullOrBlank()) {
                 // Search specifically for results and check if they use this image
                 val searchResult = if (type != "tv") {
                     // Any type other than "tv", including null, searches movies. The year is the
                     // text before the first dash of date: "2019-05-01" gives "2019", and a blank
                     // date gives null.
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
                             // An image match pins the exact entry, so it wins over the looser
                             // name-only fallback below.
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
            // Unlike Strategy A, the first result is taken without checking its year or image.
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
        viewModelScope.launch {
            // Wall-clock milliseconds record when this progress was saved.
            movieDao.updatePlaybackProgress(streamId, position, System.currentTimeMillis())
        }
    }

    fun updateSeriesProgress(seriesId: Int, position: Long) {
        viewModelScope.launch {
            seriesDao.updatePlaybackProgress(seriesId, position, System.currentTimeMillis())
        }
    }

}
