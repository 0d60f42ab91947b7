package com.os.player.ui.screens.home

/**
 * Key lambda for `items`: `{ index -> key(items[index]) }`.
 */
internal class NotificationListKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Keys must be unique among items, or the lazy list throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
