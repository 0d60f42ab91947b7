package com.os.player.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.local.SessionManager
import com.os.player.data.models.TmdbMovieDetail
import com.os.player.data.models.VodInfoResponse
import com.os.player.data.repository.HomeRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// This file shows one section of the HomeViewModel class. This section covers
// loading a VOD item's info, resolving its TMDB identity, and filling the
// movie details, logo and caches.
//
// Members used here but declared elsewhere in the class:
//   private fun getTmdbLanguageTag(): String
//   private suspend fun applyMovieEnglishFallback(detail: TmdbMovieDetail, tmdbId: String, apiKey: String, lang: String): TmdbMovieDetail?
//   private suspend fun resolveTmdbId(providedTmdbId: String?, imdbId: String?, coverUrl: String?, name: String?, releaseDate: String?, type: String, tmdbApiKey: String): String?
class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    internal var tmdbUserEnabled = false
    
    // Film Detaylari icin
    private val _selectedVodInfo = MutableStateFlow<VodInfoResponse?>(null)
    
    // Hata yonetimi
    private val _error = MutableStateFlow<String?>(null)
    // Aktif olarak 'liste'den tiklanmis itemin tekil logosu
    private val _currentVodLogo = MutableStateFlow<String?>(null)
    val currentVodLogo: StateFlow<String?> = _currentVodLogo
    
    // Aktif olarak 'liste'den tiklanmis itemin detayli TMDB verisi (Cover, Logo, Plot vs. icin)
    private val _currentTmdbMovie = MutableStateFlow<com.os.player.data.models.TmdbMovieDetail?>(null)
    val currentTmdbMovie: StateFlow<com.os.player.data.models.TmdbMovieDetail?> = _currentTmdbMovie
    
    // Aktif olarak tiklanmis itemin ID'si
    private val _currentVodId = MutableStateFlow<Int?>(null)

    // HIZLI AÇILIŞ: Aktif olarak tıklanmış VOD ID'si (henüz detay yüklenmemiş olsa bile)
    private val _currentVodInfoId = MutableStateFlow<String?>(null)
    val currentVodInfoId: StateFlow<String?> = _currentVodInfoId

    // AKILLI ÖNYÜKLEME CACHE: Önceden yüklenmiş VOD verileri (streamId -> VodInfoResponse)
    private val vodInfoCache = mutableMapOf<String, VodInfoResponse>()
    private val tmdbMovieCache = mutableMapOf<Int, com.os.player.data.models.TmdbMovieDetail>()
    private val tmdbLogoCache = mutableMapOf<Int, String>()
    private var currentVodFetchJob: kotlinx.coroutines.Job? = null
    private var currentVodIdFetching: String? = null

    /**
     * Film detay bilgilerini TMDB eşleşmesiyle birlikte yükler.
     */
    fun fetchVodInfo(vodId: String) {
        // The language is read once per call, so a running load keeps the tag it started with.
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
            // The fast path looks up the TMDB caches by the provider's own tmdbId, while entries
            // are stored under the resolved id, so it hits only when both are the same number.
            val cachedTmdbId = cachedInfo?.info?.tmdbId?.toIntOrNull()
            if (tmdbUserEnabled && cachedTmdbId != null) {
                if (tmdbMovieCache.containsKey(cachedTmdbId)) {
                    _currentTmdbMovie.value = tmdbMovieCache[cachedTmdbId]
                    _currentVodLogo.value = tmdbLogoCache[cachedTmdbId]
                    _currentVodId.value = vodId.toIntOrNull()
                    // This returns only when TMDB is enabled and the detail is cached; otherwise
                    // the launch below runs a full fetch and first clears the values just set.
                    return
                }
            }
        }
        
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

               val tmdbIdStr = resolveTmdbId(
                   info.info?.tmdbId,
                   info.info?.imdbId,
                   info.info?.coverBig ?: info.info?.movieImage,
                   info.info?.name,
                   info.info?.releaseDate,
                   "movie",
                   apiKey
               )

               // On this early return, the VOD info stays shown and the TMDB movie and logo stay
               // null from the reset above.
               if (!tmdbUserEnabled || tmdbIdStr.isNullOrBlank()) return@launch
               
               val fetchedLogo = homeRepository.fetchTmdbMovieLogo(tmdbIdStr, apiKey)
               val fetchedDetail = homeRepository.fetchTmdbMovieDetail(tmdbIdStr, apiKey, language)

               val detail = applyMovieEnglishFallback(fetchedDetail, tmdbIdStr, apiKey, language)
               _currentVodLogo.value = fetchedLogo
               _currentTmdbMovie.value = detail

               // CACHE: TMDB bilgilerini de hafızaya kaydet
               val tmdbIdInt = tmdbIdStr.toIntOrNull()
               // A non-numeric TMDB id is still shown but never cached.
               if (tmdbIdInt != null) {
                   // Null logo or detail results are not cached, so the next open fetches them
                   // again.
                   if (fetchedLogo != null) tmdbLogoCache[tmdbIdInt] = fetchedLogo
                   if (detail != null) tmdbMovieCache[tmdbIdInt] = detail
               }
            } ?: result.exceptionOrNull()?.let { ex ->
                Log.e("HomeViewModel", "Film detayları yüklenemedi", ex)
            }
        }
    }
}
