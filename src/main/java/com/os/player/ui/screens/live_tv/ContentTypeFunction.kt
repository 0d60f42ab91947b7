/*
 * Adapts a per-item content-type lambda into a lookup by list index.
 */
package com.os.player.ui.screens.live_tv

internal class ContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
