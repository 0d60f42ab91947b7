/*
 * Exposes the active account name from a preferences flow; every collection collects the upstream
 * once, through a fresh collector wrapping the caller's.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveAccountNameFlow(
    @JvmField val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) =
        upstream.collect(
            ActiveAccountNameFlowCollector(collector)
        )
}
