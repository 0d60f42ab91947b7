/*
 * Retrofit endpoints of an Xtream-style IPTV server. Every call is player_api.php on the server
 * root with the account's username and password; the action query picks what is returned, and a
 * call without an action is the login.
 */
package com.os.player.data.api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.os.player.data.models.LoginResponse
import com.os.player.data.models.VodInfoResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Every method is a suspend function, so it must be called from a coroutine. Most return raw Gson
 * trees that callers parse themselves, while login and getVodInfo are bound straight to model
 * classes.
 */
interface XtreamApi {
    /**
     * No action parameter is sent here, and the reply is deserialized into LoginResponse.
     */
    @GET("player_api.php")
    suspend fun login(
        @Query("username") username: String,
        @Query("password") password: String
    ): LoginResponse

    /**
     * action has no default here, so every caller must name which category list it wants.
     */
    @GET("player_api.php")
    suspend fun getCategories(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String
    ): JsonElement

    /**
     * The default action lets callers pass only the credentials. Passing another action still
     * expects a JsonElement back.
     */
    @GET("player_api.php")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_streams"
    ): JsonElement

    @GET("player_api.php")
    suspend fun getVodStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_vod_streams"
    ): JsonElement

    @GET("player_api.php")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series"
    ): JsonElement

    /**
     * streamId and limit come after the defaulted action, so to keep that default they must be
     * passed by name. The reply is read as a JsonObject, so a top-level JSON array would fail to
     * convert.
     */
    @GET("player_api.php")
    suspend fun getShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_short_epg",
        @Query("stream_id") streamId: String,
        @Query("limit") limit: Int
    ): JsonObject

    /**
     * As in getShortEpg, seriesId follows the defaulted action and must be named to keep the
     * default.
     */
    @GET("player_api.php")
    suspend fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series_info",
        @Query("series_id") seriesId: String
    ): JsonElement

    /**
     * Unlike the other listings, the reply is bound to VodInfoResponse, so JSON fields with no
     * matching property are ignored.
     */
    @GET("player_api.php")
    suspend fun getVodInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_vod_info",
        @Query("vod_id") vodId: String
    ): VodInfoResponse
}
