/*
 * Item-key function that returns null for every item, whatever its value.
 */
package com.os.player.ui.screens.live_tv

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
