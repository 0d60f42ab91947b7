/*
 * Exposes the stored weather temperature as a nullable string flow; each collection collects the
 * upstream preferences through a fresh WeatherTempFlowCollector.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WeatherTempFlow(
    @JvmField val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) =
        upstream.collect(
            WeatherTempFlowCollector(collector)
        )
}
