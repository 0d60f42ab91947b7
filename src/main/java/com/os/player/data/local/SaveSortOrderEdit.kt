/*
 * Stores the sort order integer in the mutable preferences under its key.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun saveSortOrderEdit(preferences: MutablePreferences, order: Int) {
    preferences[SessionManager.SORT_ORDER_KEY] = order
}
