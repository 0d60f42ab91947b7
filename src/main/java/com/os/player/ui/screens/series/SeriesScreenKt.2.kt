/*
 * Draws the left-hand category panel of the series screen: a scaled header spacer above a
 * scrolling list. Outside search, four fixed rows come first: favorites, recently added, recently
 * watched and all. Each fixed row shows a count taken from allSeries, and the supplied categories
 * follow. During search, only filteredCategories are listed, as TextFilterRow entries that pass
 * click, long press, focus and four index-based actions back to the caller. The query holds a
 * category id and is compared without case to mark the selected row. The list scrolls to that row
 * once, when the panel first appears.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.os.player.R
import com.os.player.data.models.Category
import com.os.player.data.models.Series

/**
 * White at 10% opacity, used only for the separator line drawn along the panel's right edge.
 */
private val BorderWhite10 = Color(0xFFFFFFFF).copy(alpha = 0.1f)

/**
 * Holds no state of its own: the caller owns query, the selection sets, selectedIndex and the list
 * state, and gets every change back through the callbacks.
 */
@Composable
fun SeriesCategoriesPanel(
    categories: List<Category>,
    allSeries: List<Series>,
    query: String?,
    scale: Float = 1f,
    requester: FocusRequester? = null,
    onCategoryClick: (String) -> Unit,
    isSearching: Boolean = false,
    mode: SeriesEditSubMode = SeriesEditSubMode.NONE,
    filteredCategories: List<Category> = emptyList(),
    selected: Set<String> = emptySet(),
    highlighted: Set<String> = emptySet(),
    markedIds: Set<String> = emptySet(),
    selectedIndex: Int = -1,
    onQueryChange: (String) -> Unit = {},
    onFilterChange: (String) -> Unit = {},
    onAction1: (Int) -> Unit = {},
    onAction2: (Int) -> Unit = {},
    onAction3: (Int) -> Unit = {},
    onAction4: (Int) -> Unit = {},
    state: LazyListState = rememberLazyListState(),
    modifier: Modifier = Modifier
) {
    // Search mode swaps in filteredCategories, and both the initial scroll and the item rows below
    // work on this list.
    val displayCategories = if (isSearching) filteredCategories else categories
    
    val configuration = androidx.compose.ui.platform.LocalConfiguration.current
    // Masks the UI mode type and compares it with television; this only changes the header height.
    val isTv = configuration.uiMode and android.content.res.Configuration.UI_MODE_TYPE_MASK == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION

    // Keyed on Unit, so this runs once when the panel enters composition. It uses
    // displayCategories and query as they are then, and it does not scroll again when the query or
    // search mode changes later.
    LaunchedEffect(Unit) {
        if (displayCategories.isEmpty()) return@LaunchedEffect
        // Returns -1 when nothing matches, for example when query is one of the fixed ids that are
        // not in displayCategories, and then no scroll happens.
        val index = displayCategories.indexOfFirst { it.id == query }
        if (index >= 0) {
            // Outside search, the four fixed rows come before the categories, so a category at
            // index 2 is list item 6. During search there are no fixed rows and the index maps
            // directly.
            state.scrollToItem(if (isSearching) index else index + 4)
        }
    }

    // Fills with a dark colour at 50% opacity and draws a 1dp line at x = size.width, the panel's
    // right edge.
    Column(
        modifier = modifier
            .background(Color(0xFF0F1923).copy(alpha = 0.5f))
            .drawBehind {
                // Thin separator along the right edge of the panel
                drawLine(
                    color = BorderWhite10,
                    start = androidx.compose.ui.geometry.Offset(size.width, 0f),
                    end = androidx.compose.ui.geometry.Offset(size.width, size.height),
                    strokeWidth = 1.dp.toPx()
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // On a TV the header is 16, otherwise 64, multiplied by scale; for example, 64 × 1.5 gives
        // a 96dp spacer.
        val headerHeight = if (isTv) 16f else 64f
        Spacer(Modifier.height((headerHeight * scale).dp))
        
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            state = state,
            contentPadding = PaddingValues(vertical = (16 * scale).dp)
        ) {
            // The initial scroll offset of 4 depends on exactly four fixed item blocks here;
            // adding or removing one shifts every scroll target.
            if (!isSearching) {
                // FAVORITES
                item {
                    // Counts series whose categoryId matches the favorites id, ignoring case; the
                    // same pattern is used for the next two fixed rows.
                    val count = allSeries.count { it.categoryId.equals(FAVORITES_CATEGORY_ID, ignoreCase = true) }
                    CategoryItem(
                        category = Category(stringResource(R.string.favorites), FAVORITES_CATEGORY_ID),
                        isSelected = query.equals(FAVORITES_CATEGORY_ID, ignoreCase = true),
                        count = count,
                        scale = scale,
                        requester = requester,
                        onClick = onCategoryClick
                    )
                }
                // RECENTLY ADDED
                item {
                    val count = allSeries.count { it.categoryId.equals(RECENTLY_ADDED_CATEGORY_ID, ignoreCase = true) }
                    CategoryItem(
                        category = Category(stringResource(R.string.recently_added), RECENTLY_ADDED_CATEGORY_ID),
                        isSelected = query.equals(RECENTLY_ADDED_CATEGORY_ID, ignoreCase = true),
                        count = count,
                        scale = scale,
                        requester = requester,
                        onClick = onCategoryClick
                    )
                }
                // RECENTLY WATCHED
                item {
                    val count = allSeries.count { it.categoryId.equals(RECENTLY_WATCHED_CATEGORY_ID, ignoreCase = true) }
                    CategoryItem(
                        category = Category(stringResource(R.string.recently_watched), RECENTLY_WATCHED_CATEGORY_ID),
                        isSelected = query.equals(RECENTLY_WATCHED_CATEGORY_ID, ignoreCase = true),
                        count = count,
                        scale = scale,
                        requester = requester,
                        onClick = onCategoryClick
                    )
                }
                // ALL
                item {
                    // The All row counts every series with no filtering, so an empty allSeries
                    // shows 0.
                    val count = allSeries.size
                    CategoryItem(
                        category = Category(stringResource(R.string.all), SearchQuery.ALL_CATEGORY_ID),
                        isSelected = query.equals(SearchQuery.ALL_CATEGORY_ID, ignoreCase = true),
                        count = count,
                        scale = scale,
                        requester = requester,
                        onClick = onCategoryClick
                    )
                }

                // Regular categories pass no count. A row gets edit styling when its id is in
                // either selected or highlighted.
                items(displayCategories) { category ->
                    CategoryItem(
                        category = category,
                        isSelected = query.equals(category.id, ignoreCase = true),
                        isEditMode = selected.contains(category.id) || highlighted.contains(category.id),
                        scale = scale,
                        requester = requester,
                        onClick = onCategoryClick
                    )
                }
            } else {
                // Here index is the position within the filtered list. It is compared with
                // selectedIndex for focus and passed to the four action callbacks, so the caller
                // must resolve it against the same filtered list.
                itemsIndexed(displayCategories) { index, category ->
                    TextFilterRow(
                        text = category.name,
                        isSelected = query.equals(category.id, ignoreCase = true),
                        isEditMode = selected.contains(category.id) || markedIds.contains(category.id),
                        isHid = markedIds.contains(category.id),
                        isFocused = selectedIndex == index,
                        mode = mode,
                        scale = scale,
                        onClick = { onCategoryClick(category.id) },
                        onLongPress = { onQueryChange(category.id) },
                        onFocus = { onFilterChange(category.id) },
                        onAction1 = { onAction1(index) },
                        onAction2 = { onAction2(index) },
                        onAction3 = { onAction3(index) },
                        onAction4 = { onAction4(index) }
                    )
                }
            }
        }
    }
}
