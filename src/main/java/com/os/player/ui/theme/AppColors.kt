/*
 * Defines the app's shared color palette as constant ARGB values; the leading hex byte is alpha,
 * so the border and text entries are translucent white laid over the opaque dark backgrounds.
 */
package com.os.player.ui.theme

import androidx.compose.ui.graphics.Color

object AppColors {
    // Backgrounds
    val BgDeep = Color(0xFF0A0A0F)
    val BgDark = Color(0xFF0F1520)
    val BgSurface = Color(0xFF16213E)
    val BgRaised = Color(0xFF1E2A3A)

    // Accent / brand
    val Accent = Color(0xFF4A6FA5)
    val AccentSoft = Color(0xFF3B5A8C)
    val AccentDim = Color(0xFF2C4570)

    // Borders
    val BorderFaint = Color(0x0DFFFFFF)   // ~5% white
    val BorderSubtle = Color(0x1affffff)  // ~10% white
    val BorderWeak = Color(0x1effffff)   // ~12% white
    /**
     * Aliases Accent, so changing Accent also recolors focused borders.
     */
    val BorderFocus = Accent

    // Text
    val TextPrimary = Color.White
    /**
     * Alpha 0xCC is 204 of 255, about 80% opacity.
     */
    val TextSecondary = Color(0xCCFFFFFF)
    val TextMuted = Color(0x99FFFFFF)
    val TextDim = Color(0x59FFFFFF)

    // Semantic
    val LiveRed = Color(0xFFEF4444)
    val Success = Color(0xFF22C55E)
    val Warning = Color(0xFFF59E0B)
    val Error = Color(0xFFEF4444)
}
