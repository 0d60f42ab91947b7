/*
 * Binds a category to a click callback; invoking it passes that category's ID.
 */
package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Category

class CategoryClickAction(
    private val onCategoryClick: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onCategoryClick(category.categoryId)
    }
}
