/*
 * Maps a list index to a key by passing both the index and the chapter pair at that index to the
 * key function.
 */
package com.os.player.player

import kotlin.jvm.internal.Lambda

class ChapterItemKey(private val key: (Int, Any) -> Any, private val items: List<Pair<String, Long>>) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return key.invoke(index, items.get(index))
    }
}
