/*
 * Emits the settings-protection flag from each Preferences snapshot, and a missing key is read as
 * false instead of null.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ParentalSettingsProtectedFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SessionManager.PARENTAL_SETTINGS_PROTECTED_KEY] ?: false)
    }
}
