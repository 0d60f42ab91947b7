/*
 * Saves a scaling factor, or removes the key when given null, so the key is absent instead of
 * holding a placeholder number.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveScalingFactorEdit(prefs: MutablePreferences, factor: Float?) {
    if (factor == null) {
        prefs.remove(SessionManager.SCALING_FACTOR_KEY)
    } else {
        prefs[SessionManager.SCALING_FACTOR_KEY] = factor
    }
}
