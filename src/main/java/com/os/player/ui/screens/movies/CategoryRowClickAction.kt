/*
 * Captures a category with its click callback as a no-argument function, so the callback sees only
 * the category's ID.
 */
package com.os.player.ui.screens.movies

import com.os.player.data.models.Category

/**
 * Invokes onCategoryClick(category.categoryId).
 */
internal class CategoryRowClickAction(
    private val onCategoryClick: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onCategoryClick(category.categoryId)
    }
}
