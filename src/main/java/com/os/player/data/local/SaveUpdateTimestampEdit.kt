/*
 * Writes one timestamp, as a decimal string, to the general update key and to the live, VOD and
 * series update keys together.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveUpdateTimestampEdit(preferences: MutablePreferences, timestamp: Long) {
    preferences[SessionManager.LAST_UPDATE_KEY] = timestamp.toString()
    preferences[SessionManager.LAST_UPDATE_LIVE_KEY] = timestamp.toString()
    preferences[SessionManager.LAST_UPDATE_VOD_KEY] = timestamp.toString()
    preferences[SessionManager.LAST_UPDATE_SERIES_KEY] = timestamp.toString()
}
