/*
 * Disposable-effect result whose dispose does nothing, for effects with no cleanup.
 */
package com.os.player.ui.screens.live_tv

import androidx.compose.runtime.DisposableEffectResult

internal class LiveTvScreenDisposeNoop : DisposableEffectResult {
    override fun dispose() {
    }
}
