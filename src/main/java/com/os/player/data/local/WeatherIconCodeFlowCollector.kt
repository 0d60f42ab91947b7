/*
 * Passes the stored weather icon code downstream for each Preferences snapshot, and the value is
 * null when no code is stored.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WeatherIconCodeFlowCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SessionManager.WEATHER_ICON_CODE_KEY])
    }
}
