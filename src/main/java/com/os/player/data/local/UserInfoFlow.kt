/*
 * Maps each preferences emission to user info by decoding the stored JSON with the manager's Gson
 * instance.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.Preferences

import com.os.player.data.models.UserInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun SessionManager.userInfoFlow(source: Flow<Preferences>): Flow<UserInfo?> {
    return source.map { prefs ->
        val json = prefs[SessionManager.USER_INFO_KEY]
        // No stored JSON yields null.
        if (json != null) gson.fromJson(json, UserInfo::class.java) else null
    }
}
