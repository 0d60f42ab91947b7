/*
 * Orders categories by their sortOrder value, smallest first, using compareValues.
 */
package com.os.player.ui.screens.series

import com.os.player.data.models.Category

class CategorySortOrderComparator : Comparator<Category> {
    override fun compare(a: Category, b: Category) = compareValues(a.sortOrder, b.sortOrder)
}
