/*
 * Exposes the panel base URL, re-read from a system property on each access.
 */
package com.os.player.utils

object Constants {
    val PANEL_BASE_URL: String get() = System.getProperty("os.player.panel.url", "https://media-panel.example/") // Panelin gövdesi
}
