/*
 * Stores the parental PIN as given, replacing any earlier one, with no format check.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveParentalPinEdit(prefs: MutablePreferences, pin: String) {
    prefs[SessionManager.PARENTAL_PIN_KEY] = pin
}
