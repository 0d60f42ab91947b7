/*
 * Selects the first listed season when none is chosen; an empty list does nothing.
 */
package com.os.player.ui.screens.series

suspend fun seriesDetailsSelectFirstSeason(selectedSeason: Int?, seasons: List<Int>, onSeasonChange: (Int) -> Unit) {
  if (selectedSeason == null && seasons.isNotEmpty()) {
    onSeasonChange(seasons.first())
  }
}
