/*
 * Keeps a local catalogue of channels, movies, series and categories in step with the server
 * behind XtreamApi, and builds playback URLs and metadata lookups around it. Credentials and the
 * server URL are read again from SessionManager on each call. For server requests, getApiConfig
 * normalizes the URL, builds a Retrofit client and logs in before any sync, EPG or info call uses
 * it. Sync methods parse the server JSON, copy user-owned fields from the stored rows and write
 * the result through the DAOs; the observe and search methods expose the DAO Flows unchanged.
 * Stream URLs come from session data alone, and external lookups turn failures into null.
 */
package com.os.player.data.repository

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.os.player.data.api.TmdbApi
import com.os.player.data.api.XtreamApi
import com.os.player.data.local.CategoryDao
import com.os.player.data.local.ChannelDao
import com.os.player.data.local.MovieDao
import com.os.player.data.local.SeriesDao
import com.os.player.data.local.SessionManager
import com.os.player.data.models.Category
import com.os.player.data.models.Channel
import com.os.player.data.models.EpgEntry
import com.os.player.data.models.Movie
import com.os.player.data.models.Series
import com.os.player.data.models.ServerInfo
import com.os.player.data.models.TmdbMovieDetail
import com.os.player.data.models.TmdbTvDetail
import com.os.player.data.models.UserInfo
import com.os.player.data.models.VodInfoResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Every public suspend method catches Exception itself. Server and sync calls report it as
 * Result.failure, while URL builders and external lookups return null.
 */
class HomeRepository @Inject constructor(
    private val sessionManager: SessionManager,
    private val categoryDao: CategoryDao,
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val okHttpClient: OkHttpClient,
    private val tmdbApi: TmdbApi
) {

    /**
     * These return the DAO Flows as they are, so whatever the DAOs emit after a sync writes rows
     * reaches collectors with no mapping here.
     */
    fun observeAllChannels(): Flow<List<Channel>> = channelDao.getAllChannels()
    fun observeAllMovies(): Flow<List<Movie>>     = movieDao.getAllMovies()
    fun observeAllSeries(): Flow<List<Series>>    = seriesDao.getAllSeries()

    /**
     * The query goes to the DAO exactly as given; any wildcard or case handling happens there.
     */
    fun searchChannels(query: String): Flow<List<Channel>> = channelDao.searchChannels(query)
    fun searchMovies(query: String): Flow<List<Movie>>     = movieDao.searchMovies(query)
    fun searchSeries(query: String): Flow<List<Series>>    = seriesDao.searchSeries(query)

    // ── URL NORMALİZASYONU ──────────────────────────────────────────────
    private fun normalizeUrl(raw: String): String {
        var url = raw.trim()
        if (url.isBlank()) return url
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://$url"
        }
        // substringBefore drops the match and everything after it, so any query string pasted with
        // the API path goes too.
        if (url.contains("player_api.php")) {
            url = url.substringBefore("player_api.php")
        }
        // Retrofit rejects a base URL whose path does not end in '/', so the slash is added here;
        // buildBaseUrl strips it again for stream paths.
        return if (url.endsWith("/")) url else "$url/"
    }

    // ── API OLUŞTURMA ───────────────────────────────────────────────────
    private fun buildXtreamApi(normalizedUrl: String): Pair<String, XtreamApi> {
        // newBuilder derives from the injected client, so its existing settings carry over. This
        // per-server client adds a 12 s connect timeout and 90 s read and write timeouts, plus
        // BASIC request logging.
        val client = okHttpClient.newBuilder()
            .addInterceptor { chain -> chain.proceed(chain.request()) }
            .addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            })
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
            .build()

        // The Retrofit instance is built fresh for each call and bound to the normalized URL.
        // GsonConverterFactory parses the typed responses.
        val api = Retrofit.Builder()
            .baseUrl(normalizedUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(XtreamApi::class.java)

        return Pair(normalizedUrl, api)
    }

    /**
     * Returns null as soon as any of server info, URL, user info, username or password is missing
     * from the session. Every call builds a new client and runs a login request, so each sync, EPG
     * or info call costs one extra round trip. Callers turn null into a failure Result.
     */
    private suspend fun getApiConfig(): Pair<String, XtreamApi>? {
        val serverInfo = sessionManager.getServerInfo().first() ?: return null
        val rawUrl     = serverInfo.url ?: return null
        val userInfo   = sessionManager.getUserInfo().first() ?: return null
        val username   = userInfo.username ?: return null
        val password   = sessionManager.getRawPassword().first() ?: return null
        val baseUrl    = normalizeUrl(rawUrl)

        Log.d("HomeRepo", "getApiConfig — URL: $baseUrl")

        val (url, api) = buildXtreamApi(baseUrl)
        return try {
            // The login body is discarded. Only whether the call throws decides if the config is
            // returned or null.
            api.login(username, password)
            Pair(url, api)
        } catch (e: Exception) {
            Log.w("HomeRepo", "Bağlantı başarısız: $baseUrl — ${e.message}")
            null
        }
    }

    // ── HELPER ──────────────────────────────────────────────────────────
    private fun <T> parseJsonElementToList(element: JsonElement, clazz: Class<T>): List<T> {
        // A new Gson is made on each call. Items that fail to deserialize are skipped silently, so
        // one malformed entry does not fail the whole list.
        val gson = Gson()
        val list = mutableListOf<T>()
        // The server may answer with an array or with an object whose values are the items; any
        // other JSON shape yields an empty list.
        when {
            element.isJsonArray -> {
                element.asJsonArray.forEach { item ->
                    try { list.add(gson.fromJson(item, clazz)) } catch (e: Exception) { }
                }
            }
            element.isJsonObject -> {
                val jsonObj = element.asJsonObject
                // Keys are ignored. For example {"1":{...},"2":{...}} yields two items, in the
                // map's iteration order.
                for ((_, item) in jsonObj.entrySet()) {
                    try { list.add(gson.fromJson(item, clazz)) } catch (e: Exception) { }
                }
            }
            else -> return emptyList()
        }
        return list
    }

    // ── SENKRONİZASYON ──────────────────────────────────────────────────
    suspend fun syncCategories(action: String): Result<Unit> {
        // Credentials are read here for the request parameters, while getApiConfig reads them
        // again on its own to build and log in.
        return try {
            val username = sessionManager.getUserInfo().first()?.username
                ?: throw Exception("Kullanıcı adı bulunamadı")
            val password = sessionManager.getRawPassword().first()
                ?: throw Exception("Şifre bulunamadı")
            val (_, api) = getApiConfig() ?: throw Exception("Sunucu ayarları bulunamadı. URL kontrol edin.")

            // The action picks the type tag stored with each row and used for the existing-row
            // lookup. For example "get_vod_categories" maps to "VOD", and any unknown action maps
            // to "OTHER" but is still sent to the server.
            val type = when (action) {
                "get_live_categories"   -> "LIVE"
                "get_vod_categories"    -> "VOD"
                "get_series_categories" -> "SERIES"
                else                    -> "OTHER"
            }

            val response  = api.getCategories(username, password, action)
            val remoteCategories = parseJsonElementToList(response, Category::class.java)
            // An empty or unparsable reply returns success without writing anything, so stored
            // categories stay as they were.
            if (remoteCategories.isEmpty()) return Result.success(Unit)

            // first() takes one snapshot of the stored rows for this type only. The merge keeps
            // the user's isHidden, isLocked and sortOrder for categories that already exist. Nothing is
            // deleted here, so categories absent from the response remain stored.
            val existing   = categoryDao.getCategoriesByType(type).first().associateBy { it.categoryId }
            val merged     = remoteCategories.map { remote ->
                val old = existing[remote.categoryId]
                // copy(type = type) replaces whatever type the parsed object carried, so rows
                // always match the lookup key used on the next sync.
                if (old != null) remote.copy(type = type, isHidden = old.isHidden, isLocked = old.isLocked, sortOrder = old.sortOrder)
                else             remote.copy(type = type)
            }

            categoryDao.insertCategories(merged)
            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }

    /**
     * Same flow as syncCategories, but keyed by streamId across all stored channels. For channels
     * already stored, isFavorite, lastWatchedAt, isHidden and sortOrder are kept. New channels
     * keep the values parsed from the server, and nothing is deleted.
     */
    suspend fun syncLiveStreams(): Result<Unit> {
        return try {
            val username = sessionManager.getUserInfo().first()?.username ?: throw Exception("User missing")
            val password = sessionManager.getRawPassword().first() ?: throw Exception("Pass missing")
            val (_, api) = getApiConfig() ?: throw Exception("API not configured")
            val response = api.getLiveStreams(username, password)
            val channels = parseJsonElementToList(response, Channel::class.java)
            // An empty list skips the write, so stored channels, and the user fields on them,
            // survive a server that returns nothing.
            if (channels.isEmpty()) return Result.success(Unit)
            // associateBy keeps the last stored row when two share a streamId.
            val existing = channelDao.getAllChannels().first().associateBy { it.streamId }
            val merged   = channels.map { new ->
                val old = existing[new.streamId]
                if (old != null) new.copy(
                    isFavorite = old.isFavorite,
                    lastWatchedAt = old.lastWatchedAt,
                    isHidden = old.isHidden,
                    sortOrder = old.sortOrder
                ) else new
            }
            channelDao.insertChannels(merged)
            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace(); Result.failure(e)
        }
    }

    /**
     * Same merge as syncLiveStreams keyed by streamId, with lastPosition also copied so resume
     * points survive a catalogue refresh.
     */
    suspend fun syncVodStreams(): Result<Unit> {
        return try {
            val username = sessionManager.getUserInfo().first()?.username ?: throw Exception("User missing")
            val password = sessionManager.getRawPassword().first() ?: throw Exception("Pass missing")
            val (_, api) = getApiConfig() ?: throw Exception("API not configured")
            val response = api.getVodStreams(username, password)
            val movies   = parseJsonElementToList(response, Movie::class.java)
            if (movies.isEmpty()) return Result.success(Unit)
            val existing = movieDao.getAllMovies().first().associateBy { it.streamId }
            val merged   = movies.map { new ->
                val old = existing[new.streamId]
                if (old != null) new.copy(
                    isFavorite = old.isFavorite,
                    lastWatchedAt = old.lastWatchedAt,
                    lastPosition = old.lastPosition,
                    isHidden = old.isHidden,
                    sortOrder = old.sortOrder
                ) else new
            }
            movieDao.insertMovies(merged)
            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace(); Result.failure(e)
        }
    }

    /**
     * Same merge keyed by seriesId, keeping the same five user fields as movies.
     */
    suspend fun syncAllSeries(): Result<Unit> {
        return try {
            val username = sessionManager.getUserInfo().first()?.username ?: throw Exception("User missing")
            val password = sessionManager.getRawPassword().first() ?: throw Exception("Pass missing")
            val (_, api) = getApiConfig() ?: throw Exception("API not configured")
            val response = api.getSeries(username, password)
            val series   = parseJsonElementToList(response, Series::class.java)
            if (series.isEmpty()) return Result.success(Unit)
            val existing = seriesDao.getAllSeries().first().associateBy { it.seriesId }
            val merged   = series.map { new ->
                val old = existing[new.seriesId]
                if (old != null) new.copy(
                    isFavorite = old.isFavorite,
                    lastWatchedAt = old.lastWatchedAt,
                    lastPosition = old.lastPosition,
                    isHidden = old.isHidden,
                    sortOrder = old.sortOrder
                ) else new
            }
            seriesDao.insertSeries(merged)
            Result.success(Unit)
        } catch (e: Exception) {
            e.printStackTrace(); Result.failure(e)
        }
    }

    // ── EPG ─────────────────────────────────────────────────────────────
    suspend fun fetchEpg(streamId: String, dayOffset: Int = 0): Result<List<EpgEntry>> {
        return try {
            val username = sessionManager.getUserInfo().first()?.username ?: throw Exception("User missing")
            val password = sessionManager.getRawPassword().first() ?: throw Exception("Pass missing")
            val (_, api) = getApiConfig() ?: throw Exception("API not configured")

            // Asks for at most 35 entries for the given stream; the dayOffset argument is not part
            // of the request built here.
            val response = api.getShortEpg(username, password, streamId = streamId, limit = 35)
            val epgArray = response.getAsJsonArray("epg_listings")
            val gson     = Gson()
            val list     = mutableListOf<EpgEntry>()
            // A missing "epg_listings" array gives a successful empty list, and entries that fail
            // to parse are skipped.
            epgArray?.forEach { element ->
                try { list.add(gson.fromJson(element, EpgEntry::class.java)!!) } catch (e: Exception) { }
            }
            Result.success(list)
        } catch (e: Exception) {
            e.printStackTrace(); Result.failure(e)
        }
    }

    suspend fun getSeriesInfo(seriesId: String): Result<JsonObject> {
        return try {
            val username = sessionManager.getUserInfo().first()?.username ?: throw Exception("User missing")
            val password = sessionManager.getRawPassword().first() ?: throw Exception("Pass missing")
            val (_, api) = getApiConfig() ?: throw Exception("API not configured")
            val response = api.getSeriesInfo(username, password, seriesId = seriesId)
            // A non-object reply becomes an empty JsonObject, so success can carry no keys and
            // callers must check for the fields they need.
            val jsonObj  = if (response.isJsonObject) response.asJsonObject else JsonObject()
            Result.success(jsonObj)
        } catch (e: Exception) {
            e.printStackTrace(); Result.failure(e)
        }
    }

    // ── FİLM BİLGİSİ ────────────────────────────────────────────────────
    suspend fun fetchVodInfo(vodId: String): Result<VodInfoResponse> {
        return try {
            val username = sessionManager.getUserInfo().first()?.username ?: throw Exception("User missing")
            val password = sessionManager.getRawPassword().first() ?: throw Exception("Pass missing")
            val (_, api) = getApiConfig() ?: throw Exception("API not configured")
            // The typed response from Retrofit is returned as is.
            val response = api.getVodInfo(username, password, vodId = vodId)
            Result.success(response)
        } catch (e: Exception) {
            e.printStackTrace(); Result.failure(e)
        }
    }

    // ── USER INFO REFRESH ───────────────────────────────────────────────
    suspend fun refreshUserInfo(): Result<UserInfo> {
        return try {
            val username = sessionManager.getUserInfo().first()?.username
                ?: throw Exception("User missing")
            val password = sessionManager.getRawPassword().first()
                ?: throw Exception("Pass missing")
            val (_, api) = getApiConfig() ?: throw Exception("API not configured")

            // Runs a second login after the one inside getApiConfig, and this time keeps its body
            // to read userInfo.
            val authResponse = api.login(username, password)
            val newUserInfo  = authResponse.userInfo
                ?: throw Exception("Sunucudan geçersiz yanıt alındı.")

            // Server info is carried over from the session unchanged, falling back to a default
            // ServerInfo if none is stored.
            val currentServerInfo = sessionManager.getServerInfo().first()
                ?: ServerInfo()

            // If the server omits the username, the stored one is kept. For example, a null
            // username from the server becomes the session's value.
            val finalUserInfo = newUserInfo.copy(
                username = newUserInfo.username ?: username
            )

            // User info, server info and password are written back together, with the password
            // exactly as it was read.
            sessionManager.saveSession(finalUserInfo, currentServerInfo, password)
            Result.success(finalUserInfo)
        } catch (e: Exception) {
            e.printStackTrace(); Result.failure(e)
        }
    }

    // ── STREAM URL'leri ─────────────────────────────────────────────────

    /**
     * Base URL'i session'dan güvenli şekilde alır ve sonuna '/' KOYMAZ.
     * Bu fonksiyonu diğer URL fonksiyonları kullanır.
     */
    private suspend fun buildBaseUrl(): String? {
        val rawUrl = sessionManager.getServerInfo().first()?.url ?: return null
        if (rawUrl.isBlank()) return null
        return normalizeUrl(rawUrl).trimEnd('/')
    }

    /**
     * Canlı TV stream URL'i — uzantı yoksa: http://host/username/password/streamId,
     * uzantı varsa: http://host/live/username/password/streamId.ext
     */
    suspend fun getLiveStreamUrl(streamId: String?, extension: String = ""): String? {
        // The URL is built only from session data, with no network call. A missing username,
        // password or server URL gives null.
        if (streamId == null) return null
        return try {
            val username = sessionManager.getUserInfo().first()?.username ?: return null
            val password = sessionManager.getRawPassword().first() ?: return null
            val baseUrl  = buildBaseUrl()
            if (baseUrl == null) {
                Log.e("StreamURL", "URL bulunamadı — session eksik!")
                return null
            }
            // The extension is accepted with or without a dot. For example ".ts" or "ts" with
            // streamId "42" gives "<base>/live/<user>/<pass>/42.ts", and a blank extension gives
            // "<base>/<user>/<pass>/42" with no "live" segment.
            val ext = extension.removePrefix(".")
            val path = if (ext.isBlank()) {
                "$baseUrl/$username/$password/$streamId"
            } else {
                "$baseUrl/live/$username/$password/$streamId.$ext"
            }
            // Only the exact "/user/pass/" segment is masked in the log; the returned URL keeps
            // the real password.
            Log.d("StreamURL", "LIVE URL: ${path.replace("/$username/$password/", "/$username/***/")}")
            path
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    /**
     * Film URL'i — format: http://host/movie/username/password/streamId.ext
     */
    suspend fun getVodStreamUrl(streamId: String?, extension: String = "mp4"): String? {
        // Defaults to "mp4". A blank extension drops both the dot and the suffix, but the "movie"
        // segment stays in the path.
        if (streamId == null) return null
        return try {
            val baseUrl  = buildBaseUrl() ?: return null
            val username = sessionManager.getUserInfo().first()?.username ?: return null
            val password = sessionManager.getRawPassword().first() ?: return null
            val ext      = extension.removePrefix(".")
            val path = if (ext.isBlank())
                "$baseUrl/movie/$username/$password/$streamId"
            else
                "$baseUrl/movie/$username/$password/$streamId.$ext"
            Log.d("StreamURL", "VOD URL: ${path.replace("/$username/$password/", "/$username/***/")}")
            path
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    /**
     * Same shape as the movie URL, under a "series" path segment; failures are logged as an error
     * and as a stack trace.
     */
    suspend fun getSeriesEpisodeUrl(streamId: String?, extension: String = "mp4"): String? {
        if (streamId == null) return null
        return try {
            val baseUrl  = buildBaseUrl() ?: return null
            val username = sessionManager.getUserInfo().first()?.username ?: return null
            val password = sessionManager.getRawPassword().first() ?: return null
            val ext      = extension.removePrefix(".")
            val path = if (ext.isBlank())
                "$baseUrl/series/$username/$password/$streamId"
            else
                "$baseUrl/series/$username/$password/$streamId.$ext"
            Log.d("HomeRepository", "Oluşturulan Bölüm URL: ${path.replace("/$username/$password/", "/$username/***/")}")
            path
        } catch (e: Exception) {
            Log.e("HomeRepository", "Bölüm URL oluşturma hatası", e)
            e.printStackTrace(); null
        }
    }

    // ── DIŞ API'LER ─────────────────────────────────────────────────────
    suspend fun fetchLocation(): JsonObject? {
        return try {
            // The base URL can be overridden through a JVM system property and otherwise uses the
            // built-in default. The Retrofit instance is rebuilt on each call over the shared
            // client, and any failure returns null without logging.
            val api = Retrofit.Builder()
                .baseUrl(System.getProperty("os.player.geo.url", "http://ip-api.com/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(LocationService::class.java)
            api.getLocation()
        } catch (e: Exception) { null }
    }

    /**
     * city is passed through as given, so the default "auto:ip" is left for the weather service to
     * resolve.
     */
    suspend fun fetchWeather(apiKey: String, city: String = "auto:ip"): JsonObject? {
        return try {
            val api = Retrofit.Builder()
                .baseUrl(System.getProperty("os.player.weather.url", "https://api.weatherapi.com/v1/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(WeatherService::class.java)
            api.getWeather(city, apiKey)
        } catch (e: Exception) { null }
    }

    suspend fun fetchTmdbMovieLogo(tmdbId: String?, apiKey: String, imdbId: String? = null): String? {
        return try {
            // When no TMDB id is given but imdbId is, the id is looked up through findByExternalId
            // and taken from the first "movie_results" entry. If that finds nothing, the method
            // returns null.
            var finalTmdbId = tmdbId
            if (finalTmdbId.isNullOrBlank() && !imdbId.isNullOrBlank()) {
                val findResponse = tmdbApi.findByExternalId(imdbId, apiKey)
                val resultsArray = findResponse.getAsJsonArray("movie_results")
                if (resultsArray != null && resultsArray.size() > 0) {
                    finalTmdbId = resultsArray[0].asJsonObject.get("id").asString
                }
            }
            if (finalTmdbId.isNullOrBlank()) return null
            val imagesResponse  = tmdbApi.getMovieImages(finalTmdbId, apiKey)
            val logosList       = imagesResponse.logos
            // Language preference in order: "tr", then "en" or no language, then the first logo.
            // For example [fr, en, tr] picks tr, [fr, null] picks the null one, [fr] picks fr, and
            // an empty list gives null.
            val turkishLogo     = logosList.find { it.iso == "tr" }
            val chosenLogo      = turkishLogo
                ?: logosList.find { it.iso == "en" || it.iso == null }
                ?: logosList.firstOrNull()
            // The file path is joined to the image base plus the "original" size segment; the base
            // can be overridden by a system property.
            chosenLogo?.filePath?.let { "${System.getProperty("os.player.tmdb.image.url", "https://image.tmdb.org/t/p/")}original$it" }
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    /**
     * Mirrors fetchTmdbMovieLogo, but resolves through "tv_results" and fetches TV images.
     */
    suspend fun fetchTmdbSeriesLogo(tmdbId: String?, apiKey: String, imdbId: String? = null): String? {
        return try {
            var finalTmdbId = tmdbId
            if (finalTmdbId.isNullOrBlank() && !imdbId.isNullOrBlank()) {
                val findResponse = tmdbApi.findByExternalId(imdbId, apiKey)
                val resultsArray = findResponse.getAsJsonArray("tv_results")
                if (resultsArray != null && resultsArray.size() > 0) {
                    finalTmdbId = resultsArray[0].asJsonObject.get("id").asString
                }
            }
            if (finalTmdbId.isNullOrBlank()) return null
            val imagesResponse  = tmdbApi.getTvImages(finalTmdbId, apiKey)
            val logosList       = imagesResponse.logos
            val turkishLogo     = logosList.find { it.iso == "tr" }
            val chosenLogo      = turkishLogo
                ?: logosList.find { it.iso == "en" || it.iso == null }
                ?: logosList.firstOrNull()
            chosenLogo?.filePath?.let { "${System.getProperty("os.player.tmdb.image.url", "https://image.tmdb.org/t/p/")}original$it" }
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    suspend fun getTmdbIdFromExternalId(externalId: String, apiKey: String, type: String = "movie"): String? {
        return try {
            val findResponse = tmdbApi.findByExternalId(externalId, apiKey)
            // Only "movie" selects movie results; any other value, such as "tv" or "series", reads
            // "tv_results".
            val key          = if (type == "movie") "movie_results" else "tv_results"
            val resultsArray = findResponse.getAsJsonArray(key)
            if (resultsArray != null && resultsArray.size() > 0)
                // asString turns a numeric JSON id into its decimal text, for example 1399 becomes
                // "1399".
                resultsArray[0].asJsonObject.get("id").asString
            else null
        } catch (e: Exception) { null }
    }

    suspend fun fetchTmdbMovieDetail(tmdbId: String, apiKey: String, language: String? = null): TmdbMovieDetail? {
        return try {
            // The last argument asks for credits, videos and images along with the detail in a
            // single request. A null language is passed through unchanged.
            tmdbApi.getMovieDetail(tmdbId, apiKey, language, "credits,videos,images")
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    suspend fun fetchTmdbTvDetail(tmdbId: String, apiKey: String, language: String? = null): TmdbTvDetail? {
        return try {
            // Same extra sections as the movie detail, for a TV show.
            tmdbApi.getTvDetail(tmdbId, apiKey, language, "credits,videos,images")
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    suspend fun fetchTmdbSeason(tmdbId: String, seasonNumber: Int, apiKey: String, language: String? = null): JsonObject? {
        return try {
            // The season comes back as raw JSON; any failure gives null.
            tmdbApi.getTvSeason(tmdbId, seasonNumber, apiKey, language)
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    suspend fun searchTmdbTvByName(query: String, apiKey: String, year: String? = null, language: String? = null): JsonObject? {
        return try {
            // year is optional and passed with the query; any failure gives null.
            tmdbApi.searchTvByName(query, year, apiKey, language)
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    suspend fun searchTmdbMovieByName(query: String, apiKey: String, year: String? = null, language: String? = null): JsonObject? {
        return try {
            // Movie counterpart of searchTmdbTvByName, with the same null-on-failure behaviour.
            tmdbApi.searchMovieByName(query, year, apiKey, language)
        } catch (e: Exception) { e.printStackTrace(); null }
    }
}
