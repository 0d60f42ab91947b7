/*
 * Maps each Preferences snapshot to the stored device status and passes null downstream when the
 * key is missing.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DeviceStatusFlowCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SessionManager.DEVICE_STATUS_KEY])
    }
}
