/*
 * The left-hand category panel of the movies screen: four fixed rows (all, favourites, recently
 * watched, last added) and the server's categories, or in edit mode the editable list whose rows
 * hide, lock or move a category. Rows are the pieces beside this file; the rows themselves are
 * VODCategoryItem and EditableVODCategoryItem below.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.os.player.R
import com.os.player.data.models.Category
import com.os.player.data.models.Movie

/**
 * Shared by the lock icon and the locked-title colour in both row types, so locked state looks the
 * same in normal and edit mode.
 */
private val LockOrange = Color(0xFFF39C12)

/** Counts come from [movies], the whole VOD list; a null [selectedCategoryId] is "all movies". */
@Composable
fun VODCategoriesPanel(
    categories: List<Category>,
    movies: List<Movie>,
    selectedCategoryId: String?,
    scalingFactor: Float,
    categoryFocusRequester: FocusRequester,
    onCategorySelected: (String?) -> Unit,
    isEditMode: Boolean,
    editSubMode: VodEditSubMode,
    editCategoryList: List<Category>,
    hiddenCategoryIds: Set<String>,
    lockedCategoryIds: Set<String>,
    sessionUnlockedCategoryIds: Set<String>,
    movingCategoryIndex: Int,
    onToggleVisibility: (String) -> Unit,
    onToggleLock: (String) -> Unit,
    onMoveCategoryUp: (Int) -> Unit,
    onMoveCategoryDown: (Int) -> Unit,
    onStartMoveCategory: (Int) -> Unit,
    onConfirmMoveTo: (Int) -> Unit,
    listState: LazyListState,
    modifier: Modifier = Modifier
) {
    // Keyed only on selectedCategoryId, so it reruns when the selection changes but not when
    // isEditMode or categories change. Each run uses the values captured in the composition that
    // launched it.
    LaunchedEffect(selectedCategoryId) {
        scrollToSelectedCategory(isEditMode, selectedCategoryId, categories, listState)
    }
    // The edit list has no fixed rows, so the requester sits on the list: it focuses its first row.
    LazyColumn(
        modifier = modifier
            .background(Color(0xFF0F1923).copy(alpha = 0.5f))
            .then(if (isEditMode) Modifier.focusRequester(categoryFocusRequester) else Modifier),
        state = listState,
        contentPadding = PaddingValues(vertical = (16 * scalingFactor).dp)
    ) {
        // In normal mode the list is four fixed rows followed by one row per category. Each fixed
        // row gets the whole movie list and the current selection, so it can compute its own count
        // and highlight.
        if (!isEditMode) {
            // Row order is fixed: scrollToSelectedCategory counts on all, fav, recent, new, then the categories.
            item { AllMoviesCategoryItem(movies, selectedCategoryId, scalingFactor, categoryFocusRequester, onCategorySelected) }
            // Each of these fixed rows builds a row object from the same arguments and calls it at
            // once inside the item's scope.
            item { with(FavoritesCategoryItem(movies, selectedCategoryId, scalingFactor, categoryFocusRequester, onCategorySelected)) { invoke() } }
            item { with(RecentCategoryItem(movies, selectedCategoryId, scalingFactor, categoryFocusRequester, onCategorySelected)) { invoke() } }
            item { with(NewCategoryItem(movies, selectedCategoryId, scalingFactor, categoryFocusRequester, onCategorySelected)) { invoke() } }
            // Keying by categoryId gives each row a stable identity, so item state such as focus
            // stays with its category when the list changes. Lazy lists reject duplicate keys, so
            // category ids must be unique.
            items(
                categories.size,
                CategoryItemKey({ (it as Category).categoryId }, categories),
                CategoryItemContentType(NullContentType, categories),
            ) { CategoryItemContent(categories, movies, lockedCategoryIds, sessionUnlockedCategoryIds, selectedCategoryId, scalingFactor, categoryFocusRequester, onCategorySelected)(this, it) }
        } else {
            // Edit mode draws editCategoryList rather than categories, with no fixed rows. The key
            // lambda asserts that each category is non-null.
            items(
                editCategoryList.size,
                EditableCategoryItemKey({ _, category -> category!!.categoryId }, editCategoryList),
                EditableCategoryItemContentType(editCategoryList)
            ) {
                // Toggles are reported by category id and moves by list index, so
                // movingCategoryIndex and the move callbacks refer to positions in
                // editCategoryList.
                EditableCategoryItemContent(
                    editCategoryList, hiddenCategoryIds, lockedCategoryIds, movingCategoryIndex, selectedCategoryId, scalingFactor, editSubMode,
                    onToggleVisibility, onToggleLock, onMoveCategoryUp, onMoveCategoryDown, onStartMoveCategory, onConfirmMoveTo, onCategorySelected
                )(this, it)
            }
        }
    }
}

/** A category row; holding focus on it for a second selects it (autoClickFocusedCategory). */
@Composable
fun VODCategoryItem(
    name: String,
    count: String,
    isSelected: Boolean,
    isLocked: Boolean = false,
    sf: Float,
    focusRequester: FocusRequester?,
    onClick: () -> Unit
) {
    // Remembered and shared with clickable below, so focus changes of the clickable row are
    // reported to it and survive recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused = interactionSource.collectIsFocusedAsState()
    // Keying on the focus flag cancels a pending run whenever focus changes, so only a row that
    // keeps focus reaches onClick. isSelected is captured when each run starts.
    LaunchedEffect(isFocused.value) { autoClickFocusedCategory(isFocused, isSelected, onClick) }
    // Focus outranks selection for the background, and the border grows from 1 to 2 dp when
    // focused. All sizes scale by sf: with sf = 1.5, padding is 18 dp and the name is 21 sp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isFocused.value) Color(0xFF2A3D5C) else if (isSelected) Color(0xFF1E2A3A) else Color.Transparent)
            .border((if (isFocused.value) 2 else 1).dp, if (isFocused.value) Color.White else Color.White.copy(alpha = 0.05f))
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding((12 * sf).dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The lock icon and the orange title go together, so locked rows are marked twice.
        if (isLocked) {
            Icon(Icons.Default.Lock, null, tint = LockOrange, modifier = Modifier.padding(end = (8 * sf).dp).size((16 * sf).dp))
        }
        Text(
            name,
            modifier = Modifier.weight(1f),
            color = if (isLocked) LockOrange else Color.White,
            fontSize = (14 * sf).sp,
            fontWeight = if (isSelected || isFocused.value) FontWeight.Medium else FontWeight.Light,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // count is displayed as given, with no formatting applied here.
        Text(count, color = Color.White.copy(alpha = 0.6f), fontSize = (12 * sf).sp)
    }
}

/** An edit-mode row: a tap hides, locks or moves the category, as [editSubMode] says. */
@Composable
fun EditableVODCategoryItem(
    title: String,
    scalingFactor: Float,
    editSubMode: VodEditSubMode,
    isHidden: Boolean,
    isLocked: Boolean,
    isSelected: Boolean,
    isMoving: Boolean,
    isAnyMoving: Boolean,
    index: Int,
    onToggleHidden: () -> Unit,
    onToggleLocked: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onSelectForMove: () -> Unit,
    onMoveToPosition: () -> Unit,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The focus state is read as a plain Boolean here. Reading it during composition still
    // recomposes the row when focus changes.
    val isFocused = interactionSource.collectIsFocusedAsState().value
    // While a category is picked for moving, a tap on any row moves it there (on itself: drops it).
    val onRowClick = when (editSubMode) {
        VodEditSubMode.HIDE_CATEGORY -> onToggleHidden
        VodEditSubMode.LOCK_CATEGORY -> onToggleLocked
        // In move mode the first tap picks a row and the next tap, on any row, confirms the move.
        // isAnyMoving decides which of these two actions a tap performs.
        VodEditSubMode.MOVE_CATEGORY -> if (isAnyMoving) onMoveToPosition else onSelectForMove
        VodEditSubMode.NONE -> onClick
    }
    val sf = scalingFactor
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                when {
                    // isMoving wins over focus, so the picked row stays tinted while focus travels
                    // to the target row.
                    isMoving -> PrimaryBlue.copy(alpha = 0.25f)
                    isFocused -> Color(0xFF2A3D5C)
                    isSelected -> Color(0xFF1E2A3A)
                    else -> Color.Transparent
                }
            )
            .border((if (isFocused) 2 else 1).dp, if (isFocused) Color.White else Color.White.copy(alpha = 0.05f))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onRowClick)
            .padding((12 * sf).dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The visibility and lock icons show in every edit sub-mode, so both states stay visible
        // whichever toggle is active.
        Icon(
            if (isHidden) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            null,
            tint = if (isHidden) Color.Red else Color.White.copy(alpha = 0.5f),
            modifier = Modifier.padding(end = (8 * sf).dp).size((16 * sf).dp)
        )
        Icon(
            if (isLocked) Icons.Default.Lock else Icons.Default.LockOpen,
            null,
            tint = if (isLocked) LockOrange else Color.White.copy(alpha = 0.5f),
            modifier = Modifier.padding(end = (8 * sf).dp).size((16 * sf).dp)
        )
        // Hidden categories get a grey title in addition to the crossed-out eye icon.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = if (isHidden) Color.Gray else Color.White,
            fontSize = (14 * sf).sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The arrows appear only in MOVE_CATEGORY. Each arrow is its own clickable, so a tap on an
        // arrow calls onMoveUp or onMoveDown instead of the row's click action.
        if (editSubMode == VodEditSubMode.MOVE_CATEGORY) {
            Row(horizontalArrangement = Arrangement.spacedBy((4 * sf).dp)) {
                MoveArrow(Icons.Default.ArrowUpward, stringResource(R.string.up), sf, onMoveUp)
                MoveArrow(Icons.Default.ArrowDownward, stringResource(R.string.down), sf, onMoveDown)
            }
        }
    }
}

/**
 * A small round button used for the move arrows. clip comes before background and clickable, so
 * both the fill and the click indication are circular. Unlike the category rows, it keeps the
 * default indication.
 */
@Composable
private fun MoveArrow(icon: androidx.compose.ui.graphics.vector.ImageVector, description: String, sf: Float, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size((24 * sf).dp)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.1f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // description becomes the content description, making the arrows the only icons in this
        // file with accessible labels.
        Icon(icon, description, tint = Color.White.copy(alpha = 0.7f), modifier = Modifier.size((14 * sf).dp))
    }
}
