/*
 * Adapts a Preferences flow into a nullable weather icon code flow, mapping every snapshot through
 * WeatherIconCodeFlowCollector during collection.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WeatherIconCodeFlow(private val flow: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(WeatherIconCodeFlowCollector(collector))
    }
}
