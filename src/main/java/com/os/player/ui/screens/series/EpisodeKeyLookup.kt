/*
 * Turns an episode function into an index lookup; an index outside the list throws.
 */
package com.os.player.ui.screens.series

private class EpisodeKeyLookup(
    private val wrapped: (XtreamEpisode) -> Any,
    private val episodes: List<XtreamEpisode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = wrapped(episodes[index])
}
