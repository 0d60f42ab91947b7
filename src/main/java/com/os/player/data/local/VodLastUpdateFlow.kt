/*
 * Turns each preferences snapshot into the VOD last-update time and emits one Long per upstream
 * emission, without skipping repeated values.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VodLastUpdateFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(
        collector: FlowCollector<Long>,
    ) {
        upstream.collect { prefs ->
            // Falls back to the global last-update time when no VOD-specific value is stored
            val value =
                (prefs[SessionManager.LAST_UPDATE_VOD_KEY]?.toLongOrNull()
                    ?: prefs[SessionManager.LAST_UPDATE_KEY]?.toLongOrNull()
                    ?: 0L)
            // Example: if the VOD key holds "900", 900 is emitted whatever the global key holds;
            // if both keys are missing or non-numeric, 0L is emitted.
            collector.emit(value)
        }
    }
}
