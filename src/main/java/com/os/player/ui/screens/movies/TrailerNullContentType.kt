package com.os.player.ui.screens.movies

// Gives every trailer the same content type (null)
object TrailerNullContentType : Function1<Any?, Nothing?> {
	/**
	 * Returning null for every item puts all trailers in one content type.
	 */
	override fun invoke(p1: Any?): Nothing? = null
}
