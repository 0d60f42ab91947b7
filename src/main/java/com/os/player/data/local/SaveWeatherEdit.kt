/*
 * Writes a weather snapshot as four entries: temperature, city and icon code as given, and the
 * timestamp converted to a decimal string.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveWeatherEdit(
    preferences: MutablePreferences,
    temp: String,
    city: String,
    timestamp: Long,
    iconCode: String
) {
    preferences[SessionManager.WEATHER_TEMP_KEY] = temp
    preferences[SessionManager.WEATHER_CITY_KEY] = city
    preferences[SessionManager.WEATHER_TIME_KEY] = timestamp.toString()
    preferences[SessionManager.WEATHER_ICON_CODE_KEY] = iconCode
}
