/*
 * Orders Category values by ascending sortOrder using compareValues, so equal sortOrder values
 * compare as 0.
 */
package com.os.player.ui.screens.live_tv

import com.os.player.data.models.Category

import kotlin.comparisons.compareValues

internal class CategorySortOrderComparator : Comparator<Category> {
    override fun compare(
        first: Category,
        second: Category
    ): Int = compareValues(first.sortOrder, second.sortOrder)
}
