/*
 * Turns a category into a no-argument handler that passes its categoryId to onToggleCategoryLocked
 * when invoked.
 */
package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Category

internal class CategoryLockToggle(
    val onToggleCategoryLocked: (String) -> Unit,
    val category: Category,
) : () -> Unit {
    override fun invoke() {
        onToggleCategoryLocked(category.categoryId)
    }
}
