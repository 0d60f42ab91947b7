/*
 * Retrofit endpoints of the TMDB v3 API for movie and TV details, images, name search, external-ID
 * lookup and season data. Every call passes the API key as a query parameter. The detail calls use
 * append_to_response to bundle credits, videos and images into one response. The search, find and
 * season calls return a raw JsonObject, so callers pull out the fields themselves.
 */
package com.os.player.data.api

import com.google.gson.JsonObject
import com.os.player.data.models.TmdbImageResponse
import com.os.player.data.models.TmdbMovieDetail
import com.os.player.data.models.TmdbTvDetail
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TmdbApi {
    @GET("movie/{id}")
    suspend fun getMovieDetail(
        @Path("id") id: String,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
        @Query("append_to_response", encoded = true) appendToResponse: String = "credits,videos,images",
        @Query("include_image_language", encoded = true) includeImageLanguage: String = "tr,en,null",
        @Query("include_video_language", encoded = true) includeVideoLanguage: String = "tr,en,null"
    ): TmdbMovieDetail

    @GET("tv/{id}")
    suspend fun getTvDetail(
        @Path("id") id: String,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null,
        @Query("append_to_response", encoded = true) appendToResponse: String = "credits,videos,images",
        @Query("include_image_language", encoded = true) includeImageLanguage: String = "tr,en,null",
        @Query("include_video_language", encoded = true) includeVideoLanguage: String = "tr,en,null"
    ): TmdbTvDetail

    /**
     * This returns only the image lists, filtered by the same language rule as the detail calls.
     */
    @GET("movie/{id}/images")
    suspend fun getMovieImages(
        @Path("id") id: String,
        @Query("api_key") apiKey: String,
        @Query("include_image_language", encoded = true) includeLanguage: String = "tr,en,null"
    ): TmdbImageResponse

    @GET("tv/{id}/images")
    suspend fun getTvImages(
        @Path("id") id: String,
        @Query("api_key") apiKey: String,
        @Query("include_image_language", encoded = true) includeLanguage: String = "tr,en,null"
    ): TmdbImageResponse

    /**
     * A year limits matches to that release year, and null leaves the search unfiltered. Matches
     * arrive in the results array of the returned JSON.
     */
    @GET("search/movie")
    suspend fun searchMovieByName(
        @Query("query") query: String,
        @Query("primary_release_year") year: String? = null,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): JsonObject

    /**
     * TV search filters by first air date year instead of release year.
     */
    @GET("search/tv")
    suspend fun searchTvByName(
        @Query("query") query: String,
        @Query("first_air_date_year") year: String? = null,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): JsonObject

    /**
     * The default source looks up an IMDb ID. TMDB answers with separate result arrays for each
     * media type, and the caller must pick the right one.
     */
    @GET("find/{external_id}")
    suspend fun findByExternalId(
        @Path("external_id") externalId: String,
        @Query("api_key") apiKey: String,
        @Query("external_source") source: String = "imdb_id"
    ): JsonObject

    /**
     * The season number goes into the path as a plain integer, and the season comes back as raw
     * JSON.
     */
    @GET("tv/{id}/season/{season_number}")
    suspend fun getTvSeason(
        @Path("id") id: String,
        @Path("season_number") seasonNumber: Int,
        @Query("api_key") apiKey: String,
        @Query("language") language: String? = null
    ): JsonObject
}
