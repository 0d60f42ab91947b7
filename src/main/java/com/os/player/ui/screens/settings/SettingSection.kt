/*
 * Lists the settings sections, with NONE set apart from the named ones.
 */
package com.os.player.ui.screens.settings

internal enum class SettingSection {
    NONE,
    GENERAL, UI_MODE, PLAYER, DEVICE_INFO, UPDATE, SCALING,
    PARENTAL_CONTROL, LANGUAGE, TMDB, ABOUT,
    CLEAR_CACHE
}
