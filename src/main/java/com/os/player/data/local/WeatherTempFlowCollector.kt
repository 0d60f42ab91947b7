/*
 * Forwards the weather temperature string from each preferences snapshot downstream, emitting null
 * when none is stored.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WeatherTempFlowCollector(
    @JvmField val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        this.downstream.emit(value.get(SessionManager.WEATHER_TEMP_KEY))
    }
}
