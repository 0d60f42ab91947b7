package com.os.player.ui.screens.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

/** Second PIN setup field decoration: shows a `••••` hint while the PIN is empty. */
class PinSetupPin2FieldDecoration(
    private val scalingFactor: Float,
    private val pin2: MutableState<String>,
) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        // While pin2 is empty, inner is not composed, so only the hint shows; its size scales,
        // e.g. factor 1.5 gives 21sp.
        if (pin2.value.isEmpty()) {
            Text(
                "••••",
                color = SubText,
                fontSize = (14 * scalingFactor).sp,
            )
        } else {
            inner()
        }
    }
}
