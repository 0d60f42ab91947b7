/*
 * Ignores every username it receives, so collecting with it only drives the upstream flow.
 */
package com.os.player.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal object UsernameCollector : FlowCollector<String?> {
    override suspend fun emit(username: String?) {
    }
}
