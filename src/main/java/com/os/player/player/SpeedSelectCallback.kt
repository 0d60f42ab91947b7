/*
 * Zero-argument action that hands its stored speed to the selection listener.
 */
package com.os.player.player

internal class SpeedSelectCallback(private val onSpeedSelected: (Float) -> Unit, private val speed: Float) : Function0<Unit> {
    override fun invoke() {
        onSpeedSelected(speed)
    }
}
