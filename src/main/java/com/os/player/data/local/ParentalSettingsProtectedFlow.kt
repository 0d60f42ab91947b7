/*
 * Presents a Preferences flow as a Boolean settings-protection flow, and collection wraps the
 * downstream collector so each snapshot is mapped before delivery.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ParentalSettingsProtectedFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ParentalSettingsProtectedFlowCollector(collector))
    }
}
