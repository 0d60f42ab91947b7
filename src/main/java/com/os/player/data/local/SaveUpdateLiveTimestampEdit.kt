/*
 * Stores the live update timestamp as a decimal string, so 42 becomes "42".
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveUpdateLiveTimestampEdit(preferences: MutablePreferences, timestamp: Long) {
    preferences[SessionManager.LAST_UPDATE_LIVE_KEY] = timestamp.toString()
}
