/*
 * Turns a category into a no-argument handler that passes its categoryId to onToggleCategoryHidden
 * when invoked.
 */
package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Category

internal class CategoryHiddenToggle(
    val onToggleCategoryHidden: (String) -> Unit,
    val category: Category,
) : () -> Unit {
    override fun invoke() {
        onToggleCategoryHidden(category.categoryId)
    }
}
