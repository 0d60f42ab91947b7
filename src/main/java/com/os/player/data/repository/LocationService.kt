/*
 * Retrofit interface with one GET to the relative path "json", returning the raw body as a Gson
 * JsonObject.
 */
package com.os.player.data.repository

import com.google.gson.JsonObject
import retrofit2.http.GET

interface LocationService {
    @GET("json")
    suspend fun getLocation(): JsonObject
}
