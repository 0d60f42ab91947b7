package com.os.player.ui.viewmodel

/**
 * Declaration order sets each constant's ordinal, so reordering changes any stored or compared
 * ordinal.
 */
enum class VodsSortOrder {
    DEFAULT,        // Varsayılan sıra
    RECENT,         // En yeniden en eskiye
    RATING,         // En yüksek puanlı önce
    NAME_AZ,        // A → Z
    NAME_ZA         // Z → A
}
