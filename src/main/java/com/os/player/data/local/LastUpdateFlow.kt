/*
 * Maps each preferences snapshot from the upstream flow to the stored global last-update time as a
 * Long, emitting once per snapshot.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LastUpdateFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(
        collector: FlowCollector<Long>,
    ) {
        upstream.collect { prefs ->
            val value = (prefs[SessionManager.LAST_UPDATE_KEY]?.toLongOrNull() ?: 0L)
            collector.emit(value)
        }
    }
}
