package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// ─── Panel info flows ───────────────────────────────────────────────────

/**
 * Emits the panel logo URL, or `null` while none is stored.
 */
class PanelLogoUrlFlow(private val source: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Emits once per upstream snapshot, so a change to any other key re-emits the same URL. No
        // deduplication happens here.
        source.collect { preferences ->
            collector.emit(preferences[stringPreferencesKey("panel_logo_url")])
        }
    }
}
