/*
 * Content-type function that reports no type, null, for every index.
 */
package com.os.player.player

import kotlin.jvm.internal.Lambda

class ChapterItemNoContentType(private val items: List<Pair<String, Long>>) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        // The lookup still throws for an index outside the list.
        items.get(index)
        return null
    }
}
