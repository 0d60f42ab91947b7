/*
 * Turns pointer presses on a seek bar into seek calls by mapping the touch x position over the
 * bar's measured width to a fraction of the duration. While a pointer is pressed, the slider and
 * playback position follow it live. On release, the final slider fraction is committed and seeking
 * ends, but only when the caller passed isSeeking as true. The loop never returns on its own.
 */
package com.os.player.player

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

suspend fun AwaitPointerEventScope.awaitSeekGesture(
    onSeekingChange: (Boolean) -> Unit,
    onSeekTo: (Long) -> Unit,
    duration: Long,
    isSeeking: Boolean,
    seekBarWidth: MutableIntState,
    sliderPosition: MutableFloatState
) {
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull() ?: continue
        if (change.pressed) {
            val width = seekBarWidth.intValue.toFloat()
            // The x position is clamped to the bar, so a drag past either end pins to 0 or 1; with
            // width 400, x 100 and duration 60000, the fraction is 0.25 and the seek goes to
            // 15000.
            val frac = (change.position.x.coerceIn(0f, width)) / width
            sliderPosition.floatValue = frac
            onSeekingChange(true)
            onSeekTo((frac * duration).toLong())
            // Consuming the press keeps other pointer handlers from acting on it as well.
            change.consume()
        } else {
            if (isSeeking) {
                onSeekTo((sliderPosition.floatValue * duration).toLong())
                onSeekingChange(false)
            }
        }
    }
}
