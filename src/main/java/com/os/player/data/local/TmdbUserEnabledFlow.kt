/*
 * Maps each preferences snapshot to the boolean under "tmdb_user_enabled", so collectors always
 * receive a non-null value.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the user-level TMDB enabled toggle (defaults to `true`).
 */
class TmdbUserEnabledFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A missing key counts as enabled, so only an explicitly stored false turns the toggle
        // off; an empty snapshot emits true.
        source.collect { preferences ->
            collector.emit(preferences[booleanPreferencesKey("tmdb_user_enabled")] ?: true)
        }
    }
}
