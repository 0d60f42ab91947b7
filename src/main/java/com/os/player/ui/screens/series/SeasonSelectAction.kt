/*
 * Binds one season number to a callback, giving a click handler that takes no arguments.
 */
package com.os.player.ui.screens.series

private class SeasonSelectAction(
    private val onSeasonSelect: (Int) -> Unit,
    private val season: Int,
) : () -> Unit {
    override fun invoke() {
        onSeasonSelect(season)
    }
}
