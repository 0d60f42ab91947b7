/*
 * Gives lazy-list content types: looks up the indexed item, always returning null.
 */
package com.os.player.ui.screens.movies

import com.os.player.data.models.Category

class EditableCategoryItemContentType(private val items: List<Category>) : Function1<Int, Any?> {
	override fun invoke(it: Int): Any? {
		items.get(it)
		return null
	}

}
