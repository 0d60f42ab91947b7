/*
 * Lazy-list key: passes each index and its category to the supplied key function.
 */
package com.os.player.ui.screens.movies

import com.os.player.data.models.Category

class EditableCategoryItemKey(private val key: Function2<Int, Category?, Any>, private val items: List<Category>) : Function1<Int, Any> {
	override fun invoke(it: Int): Any {
		return key.invoke(it, items.get(it))
	}

}
