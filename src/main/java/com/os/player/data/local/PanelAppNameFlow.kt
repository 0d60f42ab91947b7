/*
 * Exposes the stored panel app name as a nullable String, re-emitting it on every preferences
 * snapshot the upstream flow delivers.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PanelAppNameFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(
        collector: FlowCollector<String?>,
    ) {
        // Each collect subscribes to upstream afresh, and null is emitted whenever no name is
        // stored under the key.
        upstream.collect { prefs ->
            collector.emit(prefs[stringPreferencesKey("panel_app_name")])
        }
    }
}
