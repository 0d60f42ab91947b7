/*
 * Binds a category click callback to one category, so calling it with no arguments passes that
 * category's categoryId.
 */
package com.os.player.ui.screens.series

import com.os.player.data.models.Category

internal class CategoryClickAction(
    private val onCategoryClick: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onCategoryClick(category.categoryId)
    }
}
