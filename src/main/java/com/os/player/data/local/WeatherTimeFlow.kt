/*
 * Exposes a Preferences flow as a Long weather-time flow, and WeatherTimeFlowCollector handles
 * parsing and defaults for each snapshot.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WeatherTimeFlow(private val flow: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(WeatherTimeFlowCollector(collector))
    }
}
