package com.os.player.ui.screens.search

/**
 * Default item key: no key for any item
 */
object SearchScreenItemsNullKey : (Any?) -> Nothing? {

    /**
     * Returning null gives every item no explicit key, so items are keyed by position.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
