/*
 * Function object that ignores its argument and returns null for every item.
 */
package com.os.player.ui.screens.series

private data object EpisodeItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
