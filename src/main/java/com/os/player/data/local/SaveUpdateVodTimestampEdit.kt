/*
 * Stores the VOD update timestamp in the preferences as its decimal string form.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveUpdateVodTimestampEdit(preferences: MutablePreferences, timestamp: Long) {
    preferences[SessionManager.LAST_UPDATE_VOD_KEY] = timestamp.toString()
}
