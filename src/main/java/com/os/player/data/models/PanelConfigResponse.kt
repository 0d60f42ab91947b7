/*
 * Gson model of the panel's configuration reply: app name and logo, the API URL, the TMDB key and
 * language, and the weather key. Strings are null and success is false when missing.
 */
package com.os.player.data.models

import com.google.gson.annotations.SerializedName

data class PanelConfigResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("app_name") val appName: String? = null,
    @SerializedName("app_logo_url") val appLogoUrl: String? = null,
    @SerializedName("api_url") val apiUrl: String? = null,
    @SerializedName("tmdb_api_key") val tmdbApiKey: String? = null,
    @SerializedName("tmdb_language") val tmdbLanguage: String? = null,
    @SerializedName("weather_api_key") val weatherApiKey: String? = null
)
