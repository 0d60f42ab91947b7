/*
 * Stands in as a key or content-type function that gives null for every item.
 */
package com.os.player.ui.screens.series

import kotlin.jvm.functions.Function1

internal object SeriesEpisodeNoKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
