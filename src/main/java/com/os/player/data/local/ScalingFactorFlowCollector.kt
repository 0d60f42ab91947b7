/*
 * Forwards the scaling factor from each preferences snapshot downstream, one emission per
 * snapshot, with null whenever no factor is stored.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ScalingFactorFlowCollector(
    @JvmField val downstream: FlowCollector<Float?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        this.downstream.emit(value.get(SessionManager.SCALING_FACTOR_KEY))
    }
}
