/*
 * Maps each preferences snapshot to the string under "tmdb_user_language", yielding null while
 * none is stored.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the user-level TMDB language preference.
 */
class TmdbUserLanguageFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Unlike the enabled toggle, no default is applied here, so collectors receive null and
        // must choose any fallback themselves.
        source.collect { preferences ->
            collector.emit(preferences[stringPreferencesKey("tmdb_user_language")])
        }
    }
}
