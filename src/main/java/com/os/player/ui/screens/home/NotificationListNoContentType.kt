package com.os.player.ui.screens.home

/**
 * Singleton for the default `{ null }` content-type lambda of `items`.
 */
internal object NotificationListNoContentType : (Any?) -> Any? {
    /**
     * Returning null for every item gives all rows one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
