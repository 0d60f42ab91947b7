/*
 * Converts each Preferences snapshot into the stored device days-left count, and emits 0 whenever
 * the key is absent.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DeviceDaysLeftFlowCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SessionManager.DEVICE_DAYS_LEFT_KEY] ?: 0)
    }
}
