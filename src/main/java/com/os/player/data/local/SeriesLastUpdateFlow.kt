/*
 * Turns each preferences snapshot into the series last-update time and emits one Long per upstream
 * emission, without skipping repeated values.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesLastUpdateFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(
        collector: FlowCollector<Long>,
    ) {
        upstream.collect { prefs ->
            // Falls back to the global last-update time when no series-specific value is stored
            val value =
                (prefs[SessionManager.LAST_UPDATE_SERIES_KEY]?.toLongOrNull()
                    ?: prefs[SessionManager.LAST_UPDATE_KEY]?.toLongOrNull()
                    ?: 0L)
            // Example: with no series value stored and a global value of "1200", 1200 is emitted;
            // a non-numeric series value also falls through to the global one.
            collector.emit(value)
        }
    }
}
