package com.os.player.ui.utils

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration

/**
 * CompositionLocal for scaling factor
 */
val LocalScalingFactor = staticCompositionLocalOf { 1.1f }

/**
 * Calculate base scaling factor based on screen configuration
 */
fun getAutoBaseScalingFactor(configuration: Configuration): Float {
    return when {
        // The TV check runs first, so a TV under 600dp still gets 1.0.
        configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION -> 1.0f
        configuration.screenWidthDp < 600 -> 0.8f
        else -> 1.0f
    }
}

/**
 * Provider to set scaling factor throughout the composition tree
 */
@Composable
fun ProvideScalingFactor(
    baseScalingFactor: Float? = null,
    content: @Composable () -> Unit
) {
    val configuration = LocalConfiguration.current
    // An explicit base skips auto-detection but still gets the 1.1 boost below.
    val scalingFactor = baseScalingFactor ?: getAutoBaseScalingFactor(configuration)
    // Phone: 0.8 × 1.1 = 0.88; TV or tablet: 1.1, matching the local's default.
    val scaledFactor = scalingFactor * 1.1f  // 10% larger for all devices

    CompositionLocalProvider(LocalScalingFactor provides scaledFactor) {
        content()
    }
}
