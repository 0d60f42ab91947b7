/*
 * Sorts series by name ignoring case, A to Z; a null name counts as empty and so sorts first.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.Series

class SeriesNameComparator : Comparator<Series> {
    override fun compare(a: Series, b: Series): Int =
        compareValues(a.name?.lowercase() ?: "", b.name?.lowercase() ?: "")
}
