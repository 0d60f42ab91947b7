/*
 * Maps an index to a key by passing only the speed at that index, not the index, to the key
 * function.
 */
package com.os.player.player

import kotlin.jvm.internal.Lambda

class SpeedItemKey(private val key: (Float) -> Any, private val items: List<Float>) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}
