package com.os.player.player

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/**
 * Passes the captured focus requesters and the hasBottom flag to startOverFocus when focus
 * properties are set.
 */
class StartOverFocusProperties(private val backBtnFR: FocusRequester, private val progressFR: FocusRequester, private val playPauseFR: FocusRequester, private val hasBottom: Boolean, private val resetBtnFR: FocusRequester) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // p1 must be a FocusProperties.
        return startOverFocus(backBtnFR, progressFR, playPauseFR, hasBottom, resetBtnFR, p1 as FocusProperties)
    }
}
