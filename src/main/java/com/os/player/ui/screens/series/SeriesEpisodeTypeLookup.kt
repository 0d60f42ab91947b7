package com.os.player.ui.screens.series

import kotlin.jvm.functions.Function1

internal class SeriesEpisodeTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Throws when position is outside items; the type depends only on that item.
     */
    override fun invoke(position: Int): Any? = contentType.invoke(items[position])
}
