/*
 * Stores the UI mode integer under the UI mode key.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveUiModeEdit(preferences: MutablePreferences, mode: Int) {
    preferences[SessionManager.UI_MODE_KEY] = mode
}
