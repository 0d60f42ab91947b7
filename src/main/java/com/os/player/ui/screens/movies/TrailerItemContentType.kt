/*
 * Maps a list index to the content type of the video at that index.
 */
package com.os.player.ui.screens.movies

import com.os.player.data.models.TmdbVideo

class TrailerItemContentType(
	private val contentType: (TmdbVideo) -> Any?,
	private val items: List<TmdbVideo>
) : Function1<Int, Any?> {
	override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
