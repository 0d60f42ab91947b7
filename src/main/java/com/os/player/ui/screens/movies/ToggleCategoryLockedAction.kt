/*
 * Binds a category to the lock-toggle callback, so a no-argument call passes only the category's
 * ID.
 */
package com.os.player.ui.screens.movies

import com.os.player.data.models.Category

/**
 * Invokes onToggleCategoryLocked(category.categoryId).
 */
internal class ToggleCategoryLockedAction(
    private val onToggleCategoryLocked: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() = onToggleCategoryLocked(category.categoryId)
}
