/*
 * Exposes the stored weather city as a nullable string flow; each collection collects the upstream
 * preferences through a fresh WeatherCityFlowCollector.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WeatherCityFlow(
    @JvmField val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) =
        upstream.collect(
            WeatherCityFlowCollector(collector)
        )
}
