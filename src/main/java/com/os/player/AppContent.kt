package com.os.player

import androidx.compose.runtime.Composable
import com.os.player.ui.AppNavigation
import com.os.player.ui.utils.ProvideScalingFactor

/**
 * The whole UI under the activity's theme: the user's scaling factor (null = picked from the
 * screen) for every screen, then the navigation. deviceStatus is the panel's answer to the device
 * registration; nothing is gated on it.
 */
@Composable
fun AppContent(scalingFactor: Float?, deviceStatus: String?) {
    ProvideScalingFactor(baseScalingFactor = scalingFactor) {
        AppNavigation()
    }
}
