/*
 * Supplies a User-Agent string naming the app, Android release and model.
 */
package com.os.player.utils

import android.os.Build

object UserAgentUtils {

    val USER_AGENT: String
        get() = "OS Player 1.1.0 (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
}
