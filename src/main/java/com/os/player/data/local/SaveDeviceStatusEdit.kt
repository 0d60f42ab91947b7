/*
 * Writes device status and days left into the same MutablePreferences, so they are committed
 * together.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveDeviceStatusEdit(prefs: MutablePreferences, status: String, daysLeft: Int) {
    prefs[SessionManager.DEVICE_STATUS_KEY] = status
    prefs[SessionManager.DEVICE_DAYS_LEFT_KEY] = daysLeft
}
