package com.os.player.ui.screens.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// ═════════════════════════════════════════════════════════════════
//  MODEL
// ═════════════════════════════════════════════════════════════════
internal data class SettingCard(
    val section      : SettingSection,
    val icon         : ImageVector,
    val title        : String,
    val subtitle     : String,
    val accent       : Color
)
