package com.os.player.ui.screens.movies

// Assigns no key to any item
object TrailerNullContentType : Function1<Any?, Nothing?> {
	/**
	 * Returning null for every item makes the list fall back to its default position-based keys.
	 */
	override fun invoke(p1: Any?): Nothing? = null
}
