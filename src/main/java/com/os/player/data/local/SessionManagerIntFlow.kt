/*
 * Adapts the preferences flow into a Flow of Int by handing each collect call a new
 * DeviceDaysLeftFlowCollector that wraps the caller's collector.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SessionManagerIntFlow(
    private val flow: Flow<Preferences>
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(DeviceDaysLeftFlowCollector(collector))
    }
}
