/*
 * Emits the active account name from each preferences snapshot downstream, one emission per
 * snapshot, with null whenever the key is absent.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ActiveAccountNameFlowCollector(
    @JvmField val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        this.downstream.emit(value.get(SessionManager.ACTIVE_ACCOUNT_NAME_KEY))
    }
}
