/*
 * Stand-in for androidx.tv:tv-foundation's TvLazyRow (no registry serves that library): hands on to
 * Compose foundation's LazyRow, so the app's import stays as written.
 */
package androidx.tv.foundation.lazy.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun TvLazyRow(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    content: LazyListScope.() -> Unit
) = LazyRow(
    modifier = modifier, contentPadding = contentPadding, horizontalArrangement = horizontalArrangement,
    verticalAlignment = verticalAlignment, content = content
)
