/*
 * Exposes a Preferences flow as a flow of the device status string, wrapping the downstream
 * collector afresh on every collect call.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceStatusFlow(private val flow: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(DeviceStatusFlowCollector(collector))
    }
}
