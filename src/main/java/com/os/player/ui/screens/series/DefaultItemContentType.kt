/*
 * Content type function that returns null for every item.
 */
package com.os.player.ui.screens.series

object DefaultItemContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
