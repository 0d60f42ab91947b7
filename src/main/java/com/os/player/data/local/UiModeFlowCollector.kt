/*
 * Emits a non-null UI mode for each preferences snapshot, using the stored value when present and
 * otherwise asking the system UiModeManager through the session manager's context.
 */
package com.os.player.data.local

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UiModeFlowCollector(
    @JvmField val downstream: FlowCollector<Int>,
    @JvmField val sessionManager: SessionManager,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Without a stored UI mode, default to 0 on TV devices and 1 elsewhere
        val uiMode: Int = value.get(SessionManager.UI_MODE_KEY) ?: run {
            // Queried on every snapshot lacking a stored mode, so the default follows the device's
            // current mode type instead of being cached.
            val uiModeManager = sessionManager.context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) 0
            else 1
        }
        this.downstream.emit(uiMode)
    }
}
