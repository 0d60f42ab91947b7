/*
 * Binds a lock-toggle callback to one category, so each call passes that category's categoryId to
 * the callback.
 */
package com.os.player.ui.screens.series

import com.os.player.data.models.Category

internal class ToggleCategoryLockedAction(
    private val onToggleCategoryLocked: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onToggleCategoryLocked(category.categoryId)
    }
}
