/*
 * Emits the stored parental PIN for each Preferences snapshot, and falls back to the literal
 * "0000" when none is stored.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ParentalPinFlowCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SessionManager.PARENTAL_PIN_KEY] ?: "0000")
    }
}
