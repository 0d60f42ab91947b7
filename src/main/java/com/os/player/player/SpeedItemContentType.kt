/*
 * Maps an index to a content type by passing the speed stored at that index to the content-type
 * function.
 */
package com.os.player.player

import kotlin.jvm.internal.Lambda

class SpeedItemContentType(private val contentType: (Float) -> Any, private val items: List<Float>) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }

    fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
