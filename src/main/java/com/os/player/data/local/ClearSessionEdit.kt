/*
 * Removes the five session entries (user info, server info, password, active account name, last
 * update) from a preferences edit, leaving every other key unchanged.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun clearSessionEdit(prefs: MutablePreferences) {
    prefs.remove(SessionManager.USER_INFO_KEY)
    prefs.remove(SessionManager.SERVER_INFO_KEY)
    prefs.remove(SessionManager.PASSWORD_KEY)
    prefs.remove(SessionManager.ACTIVE_ACCOUNT_NAME_KEY)
    prefs.remove(SessionManager.LAST_UPDATE_KEY)
}
