package com.os.player.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.local.SessionManager
import com.os.player.data.repository.HomeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    private var tmdbUserEnabled: Boolean = false
    // Temiz isim cache'i
    private val cleanTitleCache = mutableMapOf<String, String>()
    private val _resolvedCleanNames = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * TMDB'den gerçek filmin/dizinin adını çeker ve cache'e yükler.
     */
    fun fetchCleanName(originalName: String?, type: String = "movie", releaseDate: String? = null, tmdbId: String? = null) {
        if (originalName.isNullOrBlank()) return
        // Only successful lookups are cached, so a name that failed to resolve is fetched again on
        // the next call. Two calls for the same name can both pass this check before either result
        // is stored.
        synchronized(cleanTitleCache) { if (cleanTitleCache.containsKey(originalName)) return }
        viewModelScope.launch(Dispatchers.IO) {
            val apiKey = sessionManager.tmdbApiKey.first() ?: ""
            if (apiKey.isBlank()) return@launch
            if (!tmdbUserEnabled) return@launch
            val lang = getTmdbLanguageTag()
            var apiName: String? = null
            // 1. ÖNCE TMDB ID varsa direkt detay çek
            if (!tmdbId.isNullOrBlank() && tmdbId.trim() != "0" && tmdbId.trim() != "0.0" && tmdbId.trim() != "null") {
                try {
                    val detailName = if (type != "tv") {
                        val detail = homeRepository.fetchTmdbMovieDetail(tmdbId.trim(), apiKey, lang)
                        var name = detail?.title?.takeIf { it.isNotBlank() } ?: detail?.originalTitle
                        // When the localized title is non-Latin, the en-US title from the same ID
                        // replaces it. If the en-US title is blank, the localized one is kept.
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
                    // A failed detail request is only logged. The name search below still runs.
                    Log.e("HomeViewModel", "TMDB ID ile detay cekme hatasi (${tmdbId.trim()}): ${e.message}")
                }
            }
            // 2. TMDB ID yoksa veya çekemezse — isim ile arama (yıl varsa yılla birlikte)
            if (apiName.isNullOrBlank()) {
                // Parantez/[..]/sezon-bölüm etiketlerini temizle — kaynak adı löpür löpür kalmasın
                var query = originalName
                // Bracketed, parenthesized and season/episode tags are blanked out. For example,
                // "Show.S01E02.[x]" becomes "Show.   .  ".
                query = Regex("\\[.*?\\]").replace(query, " ")
                query = Regex("\\(.*?\\)").replace(query, " ")
                query = Regex("(?i)\\bS\\d{1,2}E\\d{1,2}\\b").replace(query, " ")
                query = Regex("(?i)\\bS\\d{1,2}\\b").replace(query, " ")
                query = Regex("(?i)\\bE\\d{1,2}\\b").replace(query, " ")
                val stopwords = setOf(
                    // Çözünürlük / format ekleri
                    "1080p","720p","480p","2160p","4k","8k","3d","5.1",
                    // Dil / dublaj / altyazı
                    "türkçe","turkce","dublaj","dub","altyazılı","altyazili","alt","altyazi","sub","dual","tr","eng","en","multi",
                    // Diğer teknik etiketler
                    "hd","fullhd","fhd","uhd","webrip","webdl","web-dl","bluray","blu-ray","hdrip","bdrip","dvdrip","x264","x265","hevc","h264","h265","10bit","repack"
                )
                // The text is split on spaces, dots, underscores and hyphens. Four-digit years
                // from 1900 to 2099 and the stopwords are dropped. For example,
                // "Movie.Name.2019.1080p.Türkçe" gives "Movie Name".
                val parts = query.split(Regex("[\\s._\\-]+")).filter { part ->
                    val p = part.lowercase()
                    if (Regex("\\b(19|20)\\d{2}\\b").matches(p)) return@filter false
                    if (p.isBlank()) return@filter false
                    p !in stopwords
                }.joinToString(" ").trim()
                // If every token was removed, the untouched original name is searched.
                query = if (parts.isNotBlank()) parts else originalName
                // The year is taken from the first dash-separated part of the date. For example,
                // "2019-05-01" gives "2019".
                val year = releaseDate?.split("-")?.firstOrNull()?.takeIf { it.isNotBlank() }
                try {
                    val json = if (type != "tv") {
                        homeRepository.searchTmdbMovieByName(query, apiKey, year, lang)
                    } else {
                        homeRepository.searchTmdbTvByName(query, apiKey, year, lang)
                    }
                    val results = json?.getAsJsonArray("results")
                    if (results != null && results.size() > 0) {
                        // Only the first result is used, with its original title as the fallback.
                        val first = results[0].asJsonObject
                        var searchName = if (type != "tv") first.get("title")?.takeIf{!it.isJsonNull}?.asString else first.get("name")?.takeIf{!it.isJsonNull}?.asString
                        if (searchName.isNullOrBlank()) {
                            searchName = if (type != "tv") first.get("original_title")?.takeIf{!it.isJsonNull}?.asString else first.get("original_name")?.takeIf{!it.isJsonNull}?.asString
                        }
                        if (lang != "en-US" && lang != "en" && !searchName.isNullOrBlank() && isNonLatin(searchName)) {
                            // The en-US retry repeats the same query and year and also uses only
                            // its first result.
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
                    e.printStackTrace()
                }
            }
            // Only non-blank names are cached and published. The state map is replaced as a whole
            // rather than mutated.
            if (!apiName.isNullOrBlank()) {
                synchronized(cleanTitleCache) { cleanTitleCache[originalName] = apiName!! }
                _resolvedCleanNames.update { it + (originalName to apiName!!) }
            }
        }
    }

}
