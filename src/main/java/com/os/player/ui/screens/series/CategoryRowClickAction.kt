/*
 * Binds a category row click callback to one category, so invoking it passes that category's
 * categoryId.
 */
package com.os.player.ui.screens.series

import com.os.player.data.models.Category

internal class CategoryRowClickAction(
    private val onCategoryClick: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onCategoryClick(category.categoryId)
    }
}
