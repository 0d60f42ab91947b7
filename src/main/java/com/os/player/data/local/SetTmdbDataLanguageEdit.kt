/*
 * Sets or clears the stored TMDB data language.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal suspend fun setTmdbDataLanguageEdit(preferences: MutablePreferences, langCode: String?) {
    val key = stringPreferencesKey("tmdb_user_language")
    // Null or blank input, such as "  ", removes the key rather than storing it.
    if (!langCode.isNullOrBlank()) {
        preferences[key] = langCode
    } else {
        preferences.remove(key)
    }
}
