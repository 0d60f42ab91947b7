/*
 * Adapts a (scope, index, item) span function to the (scope, index) form that lazy grid spans
 * take. Each call looks the item up in items, so the index must be within that list.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class SeriesGridItemSpan(
        private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
        private val items: List<Any?>,
    ) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
        override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
            span(scope, index, items[index])
    }
