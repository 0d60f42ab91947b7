package com.os.player.ui.viewmodel

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.os.player.data.models.Category
import com.os.player.data.models.EpgEntry
import com.os.player.data.models.TmdbMovieDetail
import com.os.player.data.models.TmdbTvDetail
import com.os.player.data.models.VodInfoResponse
import com.os.player.data.repository.HomeRepository
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    private val homeRepository = HomeRepository()
    
    // Active Language
    private var lastUsedLanguageTag: String? = null

    // --- ON-DEMAND SERIES LOADING ---
    internal val _seriesCategories = MutableStateFlow<List<Category>>(emptyList())
    private val _isSeriesLoading = MutableStateFlow(false)
    
    fun syncSeriesOnDemand() {
        // Calls are ignored while a sync is running. Once categories exist, a new call starts no
        // repository work.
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
    private val _epgEntries = MutableStateFlow<List<EpgEntry>>(emptyList())
    private val _isEpgLoading = MutableStateFlow(false)

    fun fetchEpg(streamId: String) {
        viewModelScope.launch {
            _isEpgLoading.value = true
            // The list is cleared first, so entries from the previous stream never show while the
            // new one loads. A failure also leaves the list empty.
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

    // --- Cache Maps ---
    // VOD Metadata Cache
    private val vodInfoCache = mutableMapOf<String, VodInfoResponse>()
    private val tmdbMovieCache = mutableMapOf<Int, TmdbMovieDetail>()
    private val tmdbLogoCache = mutableMapOf<Int, String>()
    
    // Series Metadata Cache
    private val seriesInfoCache = mutableMapOf<String, JsonObject>()
    private val tmdbTvCache = mutableMapOf<String, TmdbTvDetail>()
    private val tmdbTvLogoCache = mutableMapOf<String, String>()
    
    // Panel'den gelen ve kullanıcının seçtiği TMDB dil kodu
    internal var panelTmdbLanguage: String? = null // Örn: "tr-TR" veya "en-US"
    internal var userTmdbDataLanguage: String? = null // Örn: "tr"
    
    // --- HELPER FUNCTIONS ---

    // ISO dil kodunu TMDB bölge etiketine çevirir; bilinmeyen kodlar "xx-XX" olur
    private fun tmdbIsoToLocale(iso: String): String {
        // Unmapped codes get their uppercased self as the region, so "xy" becomes "xy-XY". "no"
        // maps to "nb-NO" instead.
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
        var currentLangTag = panelTmdbLanguage
        
        // Precedence is the user's data language, then the panel tag, then the first app locale,
        // then the system default. A blank panel value counts as missing.
        if (!explicitDataLang.isNullOrBlank()) {
            // "tr" -> "tr-TR" dönüştürmesi yap
            currentLangTag = tmdbIsoToLocale(explicitDataLang)
        } else if (currentLangTag.isNullOrBlank()) {
            // 2. Eğer panelden panelTmdb hiç çekemezsem cihazını yerel dilini kullansın
            val appLocales = AppCompatDelegate.getApplicationLocales()
            currentLangTag = if (!appLocales.isEmpty) {
                // A null first app locale falls back to "tr-TR".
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
        // This is stored after the comparison, so the first call only records the tag and never
        // clears the caches.
        lastUsedLanguageTag = currentLangTag

        // Every branch above leaves a non-null tag: a mapped code, a locale tag, or a non-blank
        // panel value, so this assertion cannot fail.
        return currentLangTag!!
    }

    /**
     * TMDB der ki 'overview' anahtarını kullanıcının seçtiği dilde (tr-TR) istediyse 
     * ve yoksa İngilizce en-US ile asenkron tamamlar.
     */
    private suspend fun applyMovieEnglishFallback(detail: TmdbMovieDetail?, tmdbId: String, apiKey: String, lang: String): TmdbMovieDetail? {
        // The English request is made only when the language is not English and the overview is
        // missing or blank.
        if (lang == "en-US" || lang == "en" || (detail?.overview?.isNotBlank() == true)) {
            return detail // Dil zaten İngilizce veya özet dolu
        }
        
        // A failed English request keeps the localized detail, even when it is null.
        val enDetail = try {
            homeRepository.fetchTmdbMovieDetail(tmdbId, apiKey, "en-US")
        } catch (e: Exception) { null } ?: return detail

        // With no localized detail at all, the English result is used unchanged.
        if (detail == null) return enDetail

        // Only blank fields are filled. A localized overview or title and a non-empty cast are
        // always kept.
        return detail.copy(
            overview = detail.overview.takeIf { !it.isNullOrBlank() } ?: enDetail.overview,
            title = detail.title.takeIf { !it.isNullOrBlank() } ?: enDetail.title,
            credits = if (detail.credits?.cast.isNullOrEmpty()) enDetail.credits else detail.credits
        )
    }

    private suspend fun applyTvEnglishFallback(detail: TmdbTvDetail?, tmdbId: String, apiKey: String, lang: String): TmdbTvDetail? {
        if (lang == "en-US" || lang == "en" || (detail?.overview?.isNotBlank() == true)) {
            return detail 
        }
        
        // This follows the movie rules, with name in place of title.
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
}
