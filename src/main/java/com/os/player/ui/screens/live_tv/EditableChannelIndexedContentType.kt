/*
 * Returns null as the content type for every index, and items[index] still throws when the index
 * is out of range.
 */
package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Channel

internal class EditableChannelIndexedContentType(
    private val items: List<Channel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
