/*
 * Applies panel branding, API URL and TMDB and weather keys to a preferences edit. A null argument
 * leaves that stored value as it was, so callers can update only some fields.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal fun savePanelConfigEdit(
    prefs: MutablePreferences,
    appName: String?,
    logoUrl: String?,
    apiUrl: String?,
    tmdbKey: String?,
    tmdbLang: String?,
    weatherKey: String?
) {
    // Only null skips a write, so an empty or blank string is stored as given.
    appName?.let { prefs[stringPreferencesKey("panel_app_name")] = it }
    logoUrl?.let { prefs[stringPreferencesKey("panel_logo_url")] = it }
    apiUrl?.let { prefs[stringPreferencesKey("panel_api_url")] = it }
    tmdbKey?.let { prefs[stringPreferencesKey("tmdb_api_key")] = it }
    // A missing or blank language removes the stored one instead of keeping the old value.
    if (tmdbLang != null && tmdbLang.isNotBlank()) {
        prefs[stringPreferencesKey("tmdb_language")] = tmdbLang
    } else {
        prefs.remove(stringPreferencesKey("tmdb_language"))
    }
    // The weather key uses SessionManager's shared key constant, while the other keys above are
    // built by name here.
    weatherKey?.let { prefs[SessionManager.PANEL_WEATHER_KEY] = it }
}
