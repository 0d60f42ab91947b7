/*
 * Names the edit actions a live TV screen can be in, plus NONE.
 */
package com.os.player.ui.screens.live_tv

enum class EditSubMode {
    NONE,
    HIDE_CATEGORY,
    HIDE_CHANNEL,
    MOVE_CATEGORY,
    MOVE_CHANNEL,
    FAVORITE_CHANNEL,
    LOCK_CATEGORY,
}
