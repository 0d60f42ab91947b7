/*
 * Draws the left-hand category panel of the series screen: a scaled header spacer above a
 * scrolling list. Outside edit mode, four fixed rows come first: all, favorites, recently watched
 * and last added. Each fixed row shows a count taken from seriesItems, and the supplied categories
 * follow with theirs. In edit mode, only editCategoryList is listed, as editable rows that pass
 * hide, lock and the four index-based move actions back to the caller. The list scrolls to the
 * selected row once, when the panel first appears.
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.os.player.data.models.Category
import com.os.player.data.models.Series

/**
 * White at 10% opacity, used only for the separator line drawn along the panel's right edge.
 */
private val BorderWhite10 = Color(0xFFFFFFFF).copy(alpha = 0.1f)

/**
 * Holds no state of its own: the caller owns the selection, the edit lists and sets, the moving
 * index and the list state, and gets every change back through the callbacks.
 */
@Composable
fun SeriesCategoriesPanel(
    categories: List<Category>,
    seriesItems: List<Series>,
    selectedCategoryId: String?,
    scalingFactor: Float = 1f,
    categoryFocusRequester: FocusRequester,
    onCategorySelected: (String?) -> Unit,
    isEditMode: Boolean = false,
    editSubMode: SeriesEditSubMode = SeriesEditSubMode.NONE,
    editCategoryList: List<Category> = emptyList(),
    hiddenCategoryIds: Set<String> = emptySet(),
    lockedCategoryIds: Set<String> = emptySet(),
    sessionUnlockedGlobal: Set<String> = emptySet(),
    movingCategoryIndex: Int = -1,
    onEditToggleHide: (String) -> Unit = {},
    onEditToggleLock: (String) -> Unit = {},
    onEditMoveUp: (Int) -> Unit = {},
    onEditMoveDown: (Int) -> Unit = {},
    onEditStartMove: (Int) -> Unit = {},
    onEditCommitMove: (Int) -> Unit = {},
    listState: LazyListState = rememberLazyListState(),
    modifier: Modifier = Modifier
) {
    // The server sends no counts, so a category without one counts the series it holds.
    val countedCategories = remember(categories, seriesItems) {
        categories.map { category ->
            category.copy(categoryCount = category.categoryCount ?: seriesItems.count { it.categoryId == category.categoryId })
        }
    }
    
    val configuration = androidx.compose.ui.platform.LocalConfiguration.current
    // Masks the UI mode type and compares it with television; this only changes the header height.
    val isTv = configuration.uiMode and android.content.res.Configuration.UI_MODE_TYPE_MASK == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION

    // Keyed on Unit, so this runs once when the panel enters composition, with the selection as it
    // is then; it does not scroll again when the selection changes later.
    LaunchedEffect(Unit) {
        ScrollToSelectedCategory(isEditMode, selectedCategoryId, categories, listState)(this)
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
        Spacer(Modifier.height((headerHeight * scalingFactor).dp))
        
        // In edit mode no row holds the focus requester, so the list takes it and passes focus on
        // to its first row.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .then(if (isEditMode) Modifier.focusRequester(categoryFocusRequester) else Modifier),
            state = listState,
            contentPadding = PaddingValues(vertical = (16 * scalingFactor).dp)
        ) {
            // The initial scroll offset of 4 depends on exactly four fixed item blocks here;
            // adding or removing one shifts every scroll target.
            if (!isEditMode) {
                item { SeriesCategoriesPanelAllItem(seriesItems, selectedCategoryId, scalingFactor, categoryFocusRequester, onCategorySelected) }
                item { SeriesCategoriesPanelFavoritesItem(seriesItems, selectedCategoryId, scalingFactor, categoryFocusRequester, onCategorySelected) }
                item { SeriesCategoriesPanelRecentItem(seriesItems, selectedCategoryId, scalingFactor, categoryFocusRequester, onCategorySelected) }
                item { SeriesCategoriesPanelNewItem(seriesItems, selectedCategoryId, scalingFactor, categoryFocusRequester, onCategorySelected) }

                items(countedCategories.size) {
                    CategoryItemContent(countedCategories, selectedCategoryId, lockedCategoryIds, sessionUnlockedGlobal, scalingFactor, categoryFocusRequester, onCategorySelected)(this, it)
                }
            } else {
                // Here the index is the position within editCategoryList, which the four move
                // callbacks resolve against the same list.
                items(editCategoryList.size) {
                    SeriesCategoryItemContent(
                        editCategoryList, hiddenCategoryIds, lockedCategoryIds, movingCategoryIndex, selectedCategoryId,
                        scalingFactor, editSubMode, onEditToggleHide, onEditToggleLock, onEditMoveUp, onEditMoveDown,
                        onEditStartMove, onEditCommitMove, onCategorySelected
                    )(this, it)
                }
            }
        }
    }
}
