/*
 * Turns a Preferences flow into a PIN string flow, handing each snapshot to
 * ParentalPinFlowCollector, which supplies the fallback value.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ParentalPinFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(ParentalPinFlowCollector(collector))
    }
}
