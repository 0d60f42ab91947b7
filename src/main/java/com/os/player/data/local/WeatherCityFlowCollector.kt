/*
 * Forwards the weather city from each preferences snapshot downstream, emitting null for snapshots
 * where no city is stored.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WeatherCityFlowCollector(
    @JvmField val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        this.downstream.emit(value.get(SessionManager.WEATHER_CITY_KEY))
    }
}
