package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards the value stored under [SessionManager.PANEL_WEATHER_KEY]
 * (or `null` if none is stored) to [downstream].
 */
class PanelWeatherApiKeyFlowCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Runs once per snapshot. The forwarded value's type is whatever PANEL_WEATHER_KEY is
        // declared with.
        downstream.emit(value[SessionManager.PANEL_WEATHER_KEY])
    }
}
