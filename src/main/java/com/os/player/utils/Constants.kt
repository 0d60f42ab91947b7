package com.os.player.utils

object Constants {
    /**
     * Ends with a slash, so relative paths can be appended directly.
     */
    const val PANEL_BASE_URL = "https://media-panel.example/" // Panelin gövdesi
}
