/*
 * Serves as the disposal result for Compose effects that have nothing to clean up.
 */
package com.os.player.player

import androidx.compose.runtime.DisposableEffectResult

/** No-op [DisposableEffectResult]. */
class EmptyDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
