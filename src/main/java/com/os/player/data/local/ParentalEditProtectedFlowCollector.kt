/*
 * Emits the edit-protection flag from each Preferences snapshot, and a missing key is read as
 * false rather than passed on as null.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ParentalEditProtectedFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SessionManager.PARENTAL_EDIT_PROTECTED_KEY] ?: false)
    }
}
