package com.os.player.ui.screens.movies

import com.os.player.data.models.Category
import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Orders categories ascending by sortOrder.
 */
class MoviesCategorySortOrder<T> : Comparator<Category> {
    override fun compare(o1: Category, o2: Category): Int {
        return compareValues(o1.sortOrder, o2.sortOrder)
    }
}
