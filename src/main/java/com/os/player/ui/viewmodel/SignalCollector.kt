/*
 * Discards every value, so collecting with it only runs the upstream flow.
 */
package com.os.player.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal object SignalCollector : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {}
}
