package com.os.player.player

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/**
 * Passes the captured focus requesters and edge flags to seekBarFocus when focus properties
 * are set.
 */
class SeekBarFocusProperties(private val backBtnFR: FocusRequester, private val resetBtnFR: FocusRequester, private val playPauseFR: FocusRequester, private val hasTop: Boolean, private val hasBottom: Boolean, private val progressFR: FocusRequester) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // p1 must be a FocusProperties.
        return seekBarFocus(backBtnFR, resetBtnFR, playPauseFR, hasTop, hasBottom, progressFR, p1 as FocusProperties)
    }
}
