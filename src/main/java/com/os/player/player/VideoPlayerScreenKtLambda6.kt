package com.os.player.player

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/**
 * Same shape as the four-requester variant, but with no hasTop flag.
 */
class VideoPlayerScreenKtLambda6(private val firstRequester: FocusRequester, private val secondRequester: FocusRequester, private val thirdRequester: FocusRequester, private val hasBottom: Boolean, private val lastRequester: FocusRequester) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // p1 must be a FocusProperties.
        return videoPlayerLambda6(firstRequester, secondRequester, thirdRequester, hasBottom, lastRequester, p1 as FocusProperties)
    }
}
