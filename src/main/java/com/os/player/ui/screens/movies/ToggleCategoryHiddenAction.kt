/*
 * Binds a category to the hide-toggle callback, so a no-argument call passes only the category's
 * ID.
 */
package com.os.player.ui.screens.movies

import com.os.player.data.models.Category

/**
 * Invokes onToggleCategoryHidden(category.categoryId).
 */
internal class ToggleCategoryHiddenAction(
    private val onToggleCategoryHidden: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() = onToggleCategoryHidden(category.categoryId)
}
