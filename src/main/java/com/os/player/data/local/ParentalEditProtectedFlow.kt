/*
 * Adapts a Preferences flow into a Boolean flow, and every collect call re-collects the upstream
 * through a new ParentalEditProtectedFlowCollector.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ParentalEditProtectedFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ParentalEditProtectedFlowCollector(collector))
    }
}
