/*
 * Exposes the stored scaling factor as a nullable float flow; each collection collects the
 * upstream preferences through a fresh ScalingFactorFlowCollector.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScalingFactorFlow(
    @JvmField val upstream: Flow<Preferences>,
) : Flow<Float?> {
    override suspend fun collect(collector: FlowCollector<Float?>) =
        upstream.collect(
            ScalingFactorFlowCollector(collector)
        )
}
