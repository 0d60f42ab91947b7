/*
 * Turns each preferences snapshot into the live last-update time and emits one Long per upstream
 * emission, without skipping repeated values.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LiveLastUpdateFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(
        collector: FlowCollector<Long>,
    ) {
        upstream.collect { prefs ->
            // Falls back to the global last-update time when no live-specific value is stored
            val value =
                (prefs[SessionManager.LAST_UPDATE_LIVE_KEY]?.toLongOrNull()
                    ?: prefs[SessionManager.LAST_UPDATE_KEY]?.toLongOrNull()
                    ?: 0L)
            // Example: if the live key holds "abc" and the global key holds "500", the unparsable
            // live value counts as absent and 500 is emitted; if neither parses, 0L is emitted.
            collector.emit(value)
        }
    }
}
