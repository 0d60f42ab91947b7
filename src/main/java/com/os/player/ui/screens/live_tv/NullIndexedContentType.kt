package com.os.player.ui.screens.live_tv

class NullIndexedContentType(
    private val items: List<*>
) : (Any?) -> Any? {
    operator fun invoke(index: Int): Any? {
        // Accessed only so an invalid index still fails
        items[index]
        return null
    }

    /**
     * A non-Number argument throws ClassCastException before any list lookup.
     */
    override fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }
}
