/*
 * Turns preferences into an integer UI mode flow, passing the session manager to each collector so
 * it can query the system when no mode is stored.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UiModeFlow(
    @JvmField val upstream: Flow<Preferences>,
    @JvmField val sessionManager: SessionManager,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) =
        upstream.collect(
            UiModeFlowCollector(
                collector,
                sessionManager,
            )
        )
}
