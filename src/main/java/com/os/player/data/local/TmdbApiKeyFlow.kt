/*
 * Turns a stream of preferences snapshots into a stream of the string stored under "tmdb_api_key",
 * emitting one value per snapshot received.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the TMDB API key (null if not stored).
 */
class TmdbApiKeyFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Nothing filters repeats, so an unchanged key is emitted again for every new snapshot the
        // source sends.
        source.collect { preferences ->
            collector.emit(preferences[stringPreferencesKey("tmdb_api_key")])
        }
    }
}
