/*
 * Retrofit interface that queries current.json with a location query and API key, with aqi
 * defaulting to "no", and returns raw JSON.
 */
package com.os.player.data.repository

import com.google.gson.JsonObject
import retrofit2.http.GET
import retrofit2.http.Query

interface WeatherService {
    @GET("current.json")
    suspend fun getWeather(
        @Query("q") query: String,
        @Query("key") apiKey: String,
        @Query("aqi") aqi: String = "no"
    ): JsonObject
}
