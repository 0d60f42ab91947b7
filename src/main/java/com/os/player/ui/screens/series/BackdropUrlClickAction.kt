/*
 * Forwards a ready-made backdrop URL to the change callback unchanged when invoked.
 */
package com.os.player.ui.screens.series

internal class BackdropUrlClickAction(private val onBackdropChange: (String) -> Unit, private val url: String) : Function0<Unit> {
    override fun invoke() {
        onBackdropChange(url)
    }
}
