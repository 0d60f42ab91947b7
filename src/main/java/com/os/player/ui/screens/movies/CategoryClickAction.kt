/*
 * Binds one category to a click callback, so a no-argument call reports that category's ID.
 */
package com.os.player.ui.screens.movies

import com.os.player.data.models.Category

internal class CategoryClickAction(
    private val onCategoryClick: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onCategoryClick(category.categoryId)
    }
}
