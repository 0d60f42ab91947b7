/*
 * Adapts a preferences flow into a nullable string flow: each collection collects the upstream
 * through a new PanelWeatherApiKeyFlowCollector wrapping the caller's collector.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PanelWeatherApiKeyFlow(
    @JvmField val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) =
        upstream.collect(
            PanelWeatherApiKeyFlowCollector(collector)
        )
}
