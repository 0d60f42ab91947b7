/*
 * Turns a per-video key function into an index-based key lookup over items.
 */
package com.os.player.ui.screens.movies

import com.os.player.data.models.TmdbVideo

class TrailerItemKey(
    private val key: (TmdbVideo) -> Any,
    private val items: List<TmdbVideo>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
