/*
 * Maps each preferences snapshot from the source to the string under "tmdb_language", emitting
 * null for any snapshot lacking that key.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the app-wide (panel-level) TMDB language.
 */
class TmdbLanguageFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Nothing filters repeats, so the same language is emitted again whenever the source sends
        // a new snapshot, even if only other keys differ.
        source.collect { preferences ->
            collector.emit(preferences[stringPreferencesKey("tmdb_language")])
        }
    }
}
