package com.os.player.player

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/**
 * Passes the captured focus requesters and edge flags to videoPlayerLambda4 when focus properties
 * are set.
 */
class VideoPlayerScreenKtLambda4(private val firstRequester: FocusRequester, private val secondRequester: FocusRequester, private val thirdRequester: FocusRequester, private val hasTop: Boolean, private val hasBottom: Boolean, private val lastRequester: FocusRequester) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // p1 must be a FocusProperties.
        return videoPlayerLambda4(firstRequester, secondRequester, thirdRequester, hasTop, hasBottom, lastRequester, p1 as FocusProperties)
    }
}
