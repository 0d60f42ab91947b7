package com.os.player.ui.screens.series

import kotlin.jvm.functions.Function1

/**
 * Maps an item index to the key produced for that item.
 */
internal class SeriesEpisodeKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Throws when position is outside items; the key depends only on that item.
     */
    override fun invoke(position: Int): Any? = key.invoke(items[position])
}
