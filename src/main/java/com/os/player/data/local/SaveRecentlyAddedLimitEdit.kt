/*
 * Stores the recently added limit without checks, so zero or negative values are kept.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveRecentlyAddedLimitEdit(prefs: MutablePreferences, limit: Int) {
    prefs[SessionManager.RECENTLY_ADDED_LIMIT_KEY] = limit
}
