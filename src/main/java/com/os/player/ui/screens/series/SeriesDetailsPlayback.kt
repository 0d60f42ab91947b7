/*
 * Resolves an episode's stream URL and, only if one is found, reports the numeric season before it
 * starts playback.
 */
package com.os.player.ui.screens.series

import com.os.player.ui.viewmodel.HomeViewModel

internal suspend fun playSeriesDetailsEpisode(
    model: HomeViewModel,
    epId: String?,
    epExt: String?,
    season: String?,
    onSeasonChange: (Int) -> Unit,
    onPlay: (String, String, String) -> Unit,
    epTitle: String,
) {
    val url = model.getEpisodeStreamUrl(epId, epExt)
    if (url != null) {
        // Season text that does not parse as an integer, such as "S2", is skipped, while "2" calls
        // onSeasonChange(2).
        season?.toIntOrNull()?.let { onSeasonChange(it) }
        // A null epId is passed on as an empty stream id.
        onPlay(url, epTitle, epId ?: "")
    }
}
