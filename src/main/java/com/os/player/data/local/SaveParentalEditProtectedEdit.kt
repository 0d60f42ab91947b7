/*
 * Sets the parental edit-protected flag, replacing any earlier boolean under that key.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveParentalEditProtectedEdit(prefs: MutablePreferences, protected: Boolean) {
    prefs[SessionManager.PARENTAL_EDIT_PROTECTED_KEY] = protected
}
