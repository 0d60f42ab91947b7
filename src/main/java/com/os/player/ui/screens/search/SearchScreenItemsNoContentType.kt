package com.os.player.ui.screens.search

/**
 * Default item content type: null for every item
 */
object SearchScreenItemsNoContentType : (Any?) -> Nothing? {

    /**
     * Returning null for every item gives all results one shared content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
