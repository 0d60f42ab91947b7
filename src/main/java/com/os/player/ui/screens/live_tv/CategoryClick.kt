/*
 * Wraps a category as a no-argument click handler that reports its categoryId to onCategoryClick.
 */
package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Category

internal class CategoryClick(
    val onCategoryClick: (String?) -> Unit,
    val category: Category,
) : () -> Unit {
    override fun invoke() {
        onCategoryClick(category.categoryId)
    }
}
