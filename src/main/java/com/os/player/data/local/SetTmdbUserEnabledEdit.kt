/*
 * Stores the TMDB user enabled flag under a boolean key built from a literal name.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal suspend fun setTmdbUserEnabledEdit(preferences: MutablePreferences, enabled: Boolean) {
    val key = booleanPreferencesKey("tmdb_user_enabled")
    preferences[key] = enabled
}
