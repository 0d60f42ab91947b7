/*
 * Passes the shared countdown to AutoNextOverlay with two actions that both hide the overlay; only
 * the next action also moves on.
 */
package com.os.player.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun AnimatedVisibilityScope.AutoNextOverlayContent(
    onNext: (() -> Unit)?,
    autoNextCountdown: MutableIntState,
    showAutoNextOverlay: MutableState<Boolean>
) {
    // Reading intValue here makes this function recompose with each new countdown number.
    val countdown = autoNextCountdown.intValue
    // The lambda is rebuilt when onNext changes. The overlay is hidden before onNext runs, and a
    // null onNext only hides it.
    val nextAction = remember(onNext) {
        {
            showAutoNextOverlay.value = false
            onNext?.invoke()
        }
    }
    val cancelAction = remember {
        {
            showAutoNextOverlay.value = false
        }
    }

    AutoNextOverlay(
        countdown = countdown,
        onNext = nextAction,
        onCancel = cancelAction
    )
}
