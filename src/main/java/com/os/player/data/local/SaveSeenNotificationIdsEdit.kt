/*
 * Stores seen notification ids as one comma-joined string, so {3, 7} becomes "3,7", in the set's
 * iteration order.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveSeenNotificationIdsEdit(prefs: MutablePreferences, ids: Set<Int>) {
    prefs[SessionManager.SEEN_NOTIFICATIONS_KEY] = ids.joinToString(",")
}
