/*
 * Reads the weather time as a String and parses it to Long, emitting 0 when it is absent or
 * unparseable, so "abc" gives 0.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WeatherTimeFlowCollector(private val collector: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SessionManager.WEATHER_TIME_KEY]?.toLongOrNull() ?: 0L)
    }
}
