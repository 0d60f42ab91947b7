package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the panel API URL, or `null` while none is stored.
 */
class PanelApiUrlFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // The key name must match the one the writer uses. A mismatch makes this flow emit null
        // forever.
        source.collect { preferences ->
            collector.emit(preferences[stringPreferencesKey("panel_api_url")])
        }
    }
}
