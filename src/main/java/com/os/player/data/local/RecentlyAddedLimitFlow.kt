/*
 * Exposes the recently-added limit as a Flow of Int; each collect subscribes to the preferences
 * flow through a new RecentlyAddedLimitCollector.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecentlyAddedLimitFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(RecentlyAddedLimitCollector(collector))
    }
}
