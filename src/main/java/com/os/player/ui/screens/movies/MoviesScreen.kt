/*
 * The movies screen: the category panel on the left, the top bar and the grid of the chosen
 * category's movies on the right. A card opens the movie's details (in "recent" it plays at once);
 * playing asks whether to resume when more than 5 s were watched. Edit mode hides, locks and
 * reorders categories on a local copy that Save writes back; PIN dialogs guard edit mode, a locked
 * category and unlocking one in edit mode. State lives here as MutableStates that the pieces beside
 * this file (effects, handlers, overlays) read and write.
 */
package com.os.player.ui.screens.movies

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.os.player.R
import com.os.player.data.models.Category
import com.os.player.data.models.Movie
import com.os.player.ui.screens.settings.PinEntryDialog
import com.os.player.ui.utils.LocalScalingFactor
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.launch

/** Focus colour of the buttons and tiles of the movies package. */
val PrimaryBlue = Color(0xFF4A6FA5)
/** Background of the movies screen and of the details. */
val BgDark = Color(0xFF0A0A0F)

/**
 * Shows one of three views, in this order of priority: the player when a playback URL is set, the
 * details when a movie is clicked and skipDetailsPanel is false, and otherwise the category panel
 * beside the top bar and grid. The continue, PIN, search and sort dialogs are composed after that
 * view. Here onBack is called only by the on-screen back button.
 */
@Composable
fun MoviesScreen(
    viewModel: HomeViewModel,
    onBack: () -> Unit = {}
) {
    // The stored category list, the current category's streams and the full stream list are each
    // keys of effects below.
    val categories = viewModel.vodCategories.collectAsState()
    val movies = viewModel.currentVodStreams.collectAsState()
    val allMovies = viewModel.allVodStreams.collectAsState()
    val selectedCategoryId = viewModel.selectedVodCategoryId.collectAsState()
    val selectedVodInfo = viewModel.selectedVodInfo.collectAsState()
    // Ids of locked categories opened with the PIN during this visit; they are passed to the
    // categories panel.
    val sessionUnlockedCategoryIds = viewModel.sessionUnlockedVodCategoryIds.collectAsState()
    val parentalPin = viewModel.parentalPin.collectAsState()
    val parentalEditProtected by viewModel.parentalEditProtected.collectAsState()
    val isLoading by viewModel.isVodLoading.collectAsState()
    val searchQuery by viewModel.vodSearchQuery.collectAsState()
    val sortOrder by viewModel.vodSortOrder.collectAsState()

    // The panel starts visible; the grid uses 5 columns while it shows and 7 while it is hidden.
    val isCategoriesVisible = remember { mutableStateOf(true) }
    // The movie whose card last reported focus; it is passed to restoreFocusToMovie and
    // resetFocusOnCategoryChange.
    val focusedMovie = remember { mutableStateOf<Movie?>(null) }
    // Non-null opens the details, unless skipDetailsPanel says the movie plays directly.
    val clickedMovie = remember { mutableStateOf<Movie?>(null) }
    // Passed to the grid items, the player and the continue dialog, which set or read it.
    val skipDetailsPanel = remember { mutableStateOf(false) }
    // The resume position handed to the player; the details flow sets it to 0 for a fresh start.
    val vodStartPosition = remember { mutableLongStateOf(0L) }
    // The URL waiting for the continue dialog's answer, and the one playing.
    val pendingPlaybackUrl = remember { mutableStateOf<String?>(null) }
    val vodPlaybackUrl = remember { mutableStateOf<String?>(null) }
    // The continue dialog is composed after the main Box only while this is true.
    val showContinueDialog = remember { mutableStateOf(false) }
    // Edit mode works on local copies until Save.
    val isEditMode = remember { mutableStateOf(false) }
    // NONE means edit mode is on with no sub-mode chosen; entering edit mode and leaving it both
    // set NONE.
    val editSubMode = remember { mutableStateOf(VodEditSubMode.NONE) }
    // Filled by syncCategoryState from the stored categories; hidden and locked status are kept as
    // id sets beside the list.
    val editCategoryList = remember { mutableStateOf<List<Category>>(emptyList()) }
    val hiddenCategoryIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val lockedCategoryIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // -1 means no category is picked up for moving; Save and Cancel both put it back to -1.
    val movingCategoryIndex = remember { mutableIntStateOf(-1) }
    // A locked category opened outside edit mode, and one being unlocked in edit mode: both ask the PIN.
    val normalUnlockPendingCategoryId = remember { mutableStateOf<String?>(null) }
    val unlockPendingCategoryId = remember { mutableStateOf<String?>(null) }
    // Set when Lock is pressed with no parental PIN; it is also passed to the panel.
    val showLockErrorToast = remember { mutableStateOf(false) }
    // Read and written by resetFocusOnCategoryChange, which compares it with the selected
    // category.
    val lastProcessedCategoryId = remember { mutableStateOf<String?>(null) }
    val showSearchDialog = remember { mutableStateOf(false) }
    val showSortDialog = remember { mutableStateOf(false) }
    val showEditPinDialog = remember { mutableStateOf(false) }

    val gridState = rememberLazyGridState()
    val categoriesListState = rememberLazyListState()
    // Used by the panel and by the Move, Hide and Lock key handlers, which send Up and Down from
    // those buttons to the panel.
    val categoryFocusRequester = remember { FocusRequester() }
    val searchFocusRequester = remember { FocusRequester() }
    val sortFocusRequester = remember { FocusRequester() }
    val saveFocusRequester = remember { FocusRequester() }
    // Passed to the grid items and to restoreFocusToMovie, which runs each time clickedMovie
    // changes.
    val focusReturnRequester = remember { FocusRequester() }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val scale = LocalScalingFactor.current
    val configuration = LocalConfiguration.current
    // Example: at 960 dp wide the panel takes 0.24 and the grid column 0.76; at 480 dp the panel
    // takes 0.36. Exactly 600 dp counts as wide.
    val categoriesWeight = if (configuration.screenWidthDp >= 600) 0.24f else 0.36f

    // Runs once per entry into the composition, with the category state as it is then.
    LaunchedEffect(Unit) { syncVodIfNoCategories(viewModel, categories) }
    // Refills the edit copies whenever the stored list changes; Cancel makes the same call to drop
    // unsaved edits.
    LaunchedEffect(categories.value) { syncCategoryState(categories, editCategoryList, hiddenCategoryIds, lockedCategoryIds) }
    // Keyed on the focused movie, so fetchFocusedMovieInfo runs again for each card that gets
    // focus.
    LaunchedEffect(focusedMovie.value) { fetchFocusedMovieInfo(viewModel, focusedMovie) }
    LaunchedEffect(clickedMovie.value) { restoreFocusToMovie(gridState, focusReturnRequester, clickedMovie, focusedMovie, movies) }
    // The open movie follows its stored row (favourite, position), found by its id.
    LaunchedEffect(allMovies.value) { clickedMovie.value = clickedMovie.value?.let { open -> allMovies.value.find { it.streamId == open.streamId } ?: open } }
    // Keyed on both, so it runs when the category changes and again when that category's streams
    // arrive.
    LaunchedEffect(selectedCategoryId.value, movies.value) {
        resetFocusOnCategoryChange(gridState, movies, lastProcessedCategoryId, selectedCategoryId, focusedMovie)
    }
    // Runs on entering and on leaving edit mode, with saveFocusRequester as the target.
    LaunchedEffect(isEditMode.value) { restoreFocusAfterEdit(saveFocusRequester, isEditMode) }
    // Also once the first categories arrive (the on-demand sync), so the panel gets the focus.
    LaunchedEffect(isCategoriesVisible.value, categories.value.isEmpty()) { requestCategoryFocusIfVisible(categoryFocusRequester, isCategoriesVisible) }
    // A LaunchedEffect reruns only when its key changes, so setting the flag to the value it
    // already has does nothing.
    LaunchedEffect(showLockErrorToast.value) { showLockErrorToast(context, showLockErrorToast) }
    // Categories unlocked with the PIN stay open only while the screen is shown.
    DisposableEffect(Unit) { ResetVodSessionUnlocksOnDispose(viewModel) }

    Box(modifier = Modifier.fillMaxSize().background(BgDark)) {
        // The player wins over the details, so a movie started from the details keeps clickedMovie
        // set, and the details return once vodPlaybackUrl is null again, unless skipDetailsPanel
        // is set.
        when {
            vodPlaybackUrl.value != null ->
                MoviesScreenPlayer(viewModel, clickedMovie, selectedVodInfo, vodPlaybackUrl, vodStartPosition, skipDetailsPanel)()
            clickedMovie.value != null && !skipDetailsPanel.value ->
                MovieDetailsContent(viewModel, clickedMovie, selectedVodInfo, coroutineScope, pendingPlaybackUrl, showContinueDialog, vodStartPosition, vodPlaybackUrl)
            else -> Row(modifier = Modifier.fillMaxSize()) {
                // The panel slides in and out to the left by its own full width.
                AnimatedVisibility(
                    visible = isCategoriesVisible.value,
                    modifier = Modifier.weight(categoriesWeight),
                    enter = slideInHorizontally { -it },
                    exit = slideOutHorizontally { -it }
                ) {
                    // The panel gets the AnimatedVisibility scope and shares the edit copies, the
                    // sub-mode and the unlock states with the dialogs below.
                    MoviesScreenCategoriesPanelContent(
                        viewModel, scale, categoryFocusRequester, categoriesListState, editCategoryList, hiddenCategoryIds,
                        isEditMode, selectedCategoryId, editSubMode, lockedCategoryIds, sessionUnlockedCategoryIds, parentalPin,
                        showLockErrorToast, normalUnlockPendingCategoryId, movingCategoryIndex, unlockPendingCategoryId
                    )(this)
                }
                // Example: with the panel shown at 0.24, this column takes 0.76; with the panel
                // hidden, it takes the whole width.
                Column(modifier = Modifier.weight(1f - if (isCategoriesVisible.value) categoriesWeight else 0f).fillMaxHeight()) {
                    // The zIndex keeps the buttons drawn above the grid.
                    Row(
                        modifier = Modifier.align(Alignment.End).padding(top = (16 * scale).dp, end = (24 * scale).dp).zIndex(20f),
                        horizontalArrangement = Arrangement.spacedBy((12 * scale).dp)
                    ) {
                        // Outside edit mode the bar shows Search, Sort and Edit; in edit mode it
                        // shows Move, Hide, Lock, Save and Cancel.
                        if (!isEditMode.value) {
                            MoviesTopBarButton(stringResource(R.string.search), Icons.Default.Search, scale, focusRequester = searchFocusRequester) {
                                showSearchDialog.value = true
                            }
                            MoviesTopBarButton(stringResource(R.string.sort), Icons.AutoMirrored.Filled.Sort, scale, focusRequester = sortFocusRequester) {
                                showSortDialog.value = true
                            }
                            MoviesTopBarButton(stringResource(R.string.edit), Icons.Default.Edit, scale) {
                                // The PIN is asked only when editing is protected and a PIN is set.
                                if (parentalEditProtected && !parentalPin.value.isNullOrEmpty()) {
                                    showEditPinDialog.value = true
                                } else {
                                    isEditMode.value = true
                                    editSubMode.value = VodEditSubMode.NONE
                                }
                            }
                        } else {
                            // The active sub-mode's button stays blue. Up and Down key-downs on
                            // these buttons go to the category panel through the key handlers,
                            // which consume them.
                            MoviesTopBarButton(stringResource(R.string.move_category), null, scale, editSubMode.value == VodEditSubMode.MOVE_CATEGORY,
                                onKey = MoveCategoryButtonKeyHandler(categoryFocusRequester)) { editSubMode.value = VodEditSubMode.MOVE_CATEGORY }
                            MoviesTopBarButton(stringResource(R.string.hide_category), null, scale, editSubMode.value == VodEditSubMode.HIDE_CATEGORY,
                                onKey = HideCategoryButtonKeyHandler(categoryFocusRequester)) { editSubMode.value = VodEditSubMode.HIDE_CATEGORY }
                            MoviesTopBarButton(stringResource(R.string.lock_category), null, scale, editSubMode.value == VodEditSubMode.LOCK_CATEGORY,
                                onKey = LockCategoryButtonKeyHandler(categoryFocusRequester)) {
                                // Locking needs a parental PIN; without one only the toast shows.
                                if (!parentalPin.value.isNullOrEmpty()) editSubMode.value = VodEditSubMode.LOCK_CATEGORY else showLockErrorToast.value = true
                            }
                            // Example: the list [A, B, C] with B in the hidden set saves A as 0, B
                            // as 1 and hidden, and C as 2. Then edit mode ends and any pending
                            // move is cleared.
                            MoviesTopBarButton(stringResource(R.string.save), Icons.Default.Save, scale, focusRequester = saveFocusRequester,
                                onKey = SaveButtonKeyHandler(categoryFocusRequester)) {
                                // The list order becomes each category's sortOrder.
                                viewModel.updateLocalCategories(
                                    editCategoryList.value.mapIndexed { index, category ->
                                        category.copy(
                                            isHidden = category.categoryId in hiddenCategoryIds.value,
                                            isLocked = category.categoryId in lockedCategoryIds.value,
                                            sortOrder = index
                                        )
                                    }
                                )
                                isEditMode.value = false
                                editSubMode.value = VodEditSubMode.NONE
                                movingCategoryIndex.intValue = -1
                            }
                            // Refills the copies from the stored categories first, which drops
                            // hides, locks and moves, then leaves edit mode.
                            MoviesTopBarButton(stringResource(R.string.cancel), null, scale, onKey = CancelButtonKeyHandler(categoryFocusRequester)) {
                                syncCategoryState(categories, editCategoryList, hiddenCategoryIds, lockedCategoryIds)
                                isEditMode.value = false
                                editSubMode.value = VodEditSubMode.NONE
                                movingCategoryIndex.intValue = -1
                            }
                        }
                    }
                    // Built on each recomposition with the current movies and the shared states,
                    // the same ones that the details and the continue dialog use.
                    val gridItem = MovieGridItemContent(
                        movies.value, viewModel, focusReturnRequester, isCategoriesVisible, focusedMovie, isEditMode, searchFocusRequester,
                        coroutineScope, selectedCategoryId, clickedMovie, skipDetailsPanel, vodStartPosition, pendingPlaybackUrl,
                        showContinueDialog, vodPlaybackUrl
                    )
                    // 5 columns while the panel shows and 7 while it is hidden; the spacing and
                    // padding grow with the scaling factor.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(if (isCategoriesVisible.value) 5 else 7),
                        modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = (24 * scale).dp),
                        state = gridState,
                        contentPadding = PaddingValues(vertical = (16 * scale).dp),
                        verticalArrangement = Arrangement.spacedBy((16 * scale).dp),
                        horizontalArrangement = Arrangement.spacedBy((16 * scale).dp)
                    ) {
                        // Each cell is keyed by streamId, and the grid needs unique keys, so two
                        // rows with the same streamId would throw. Every cell spans one column,
                        // and all cells share a null content type.
                        items(
                            movies.value.size,
                            MovieGridItemKey({ _, movie -> (movie as Movie).streamId }, movies.value),
                            MovieGridItemSpan({ _, _, _ -> GridItemSpan(1) }, movies.value),
                            MovieGridItemContentType(movies.value)
                        ) { gridItem.Content(this, it) }
                    }
                }
            }
        }

        // Back button, not shown on TV devices
        if (vodPlaybackUrl.value == null && clickedMovie.value == null &&
            (configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION
        ) {
            // Drawn only on the list view, at zIndex 30, above the top bar's 20.
            Box(modifier = Modifier.align(Alignment.TopStart).padding(start = (24 * scale).dp, top = (16 * scale).dp).zIndex(30f)) {
                MoviesTopBarButton(stringResource(R.string.back), Icons.Default.ArrowBack, scale, onClick = onBack)
            }
        }

        // Shows only while loading and while either list is still empty, so a refresh of a screen
        // that is already filled leaves the grid usable; zIndex 100 puts it over everything else
        // in the Box.
        if (isLoading && (movies.value.isEmpty() || categories.value.isEmpty())) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f)).zIndex(100f).clickable(enabled = false) {},
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = PrimaryBlue, strokeWidth = 4.dp)
                    Text(stringResource(R.string.updating_movies), color = Color.White.copy(alpha = 0.7f), fontSize = (15 * scale).sp)
                }
            }
        }
    }

    // Composed outside the Box, so it sits above the whole screen; a missing movie name falls back
    // to an empty string.
    if (showContinueDialog.value) {
        MoviesScreenContinueDialog(
            clickedMovie.value?.name ?: "", clickedMovie, vodStartPosition, pendingPlaybackUrl, vodPlaybackUrl, showContinueDialog, skipDetailsPanel
        )()
    }

    // Unlocking in edit mode only changes the local copies; Save stores them.
    unlockPendingCategoryId.value?.let { categoryId ->
        PinEntryDialog(1.0f, {
            // The id leaves the locked set and the matching list entry is copied with isLocked
            // false, so the panel and Save agree.
            lockedCategoryIds.value = lockedCategoryIds.value - categoryId
            editCategoryList.value = editCategoryList.value.map { if (it.categoryId == categoryId) it.copy(isLocked = false) else it }
            // Clearing the id removes the dialog; the dismiss callback does the same without
            // unlocking.
            unlockPendingCategoryId.value = null
        }, { unlockPendingCategoryId.value = null }, parentalPin.value ?: "")
    }
    // A locked category opens for this visit once the PIN is right.
    normalUnlockPendingCategoryId.value?.let { categoryId ->
        PinEntryDialog(1.0f, {
            // Marks the category unlocked for this visit, then requests its streams.
            viewModel.unlockVodCategory(categoryId)
            viewModel.fetchVodStreams(categoryId)
            normalUnlockPendingCategoryId.value = null
        }, { normalUnlockPendingCategoryId.value = null }, parentalPin.value ?: "")
    }
    // Passes scale as its first argument, where the other two PIN dialogs pass 1.0; a right PIN
    // enters edit mode with no sub-mode.
    if (showEditPinDialog.value) {
        PinEntryDialog(scale, {
            showEditPinDialog.value = false
            isEditMode.value = true
            editSubMode.value = VodEditSubMode.NONE
        }, { showEditPinDialog.value = false }, parentalPin.value ?: "")
    }

    // Back clears the search first.
    BackHandler(enabled = searchQuery.isNotEmpty() && clickedMovie.value == null && vodPlaybackUrl.value == null) {
        // Enabled only on the list view while a query is set, so Back there clears the query and
        // does not leave the screen; focus then goes back to Search after
        // requestSearchFocusAfterDelay.
        viewModel.setVodSearchQuery("")
        coroutineScope.launch { requestSearchFocusAfterDelay(searchFocusRequester) }
    }
    // A query change is applied and closes the dialog in the same call; both ways out send focus
    // back to Search through a delayed request.
    if (showSearchDialog.value) {
        SearchDialog(
            query = searchQuery,
            onQueryChange = {
                viewModel.setVodSearchQuery(it)
                showSearchDialog.value = false
                coroutineScope.launch { requestSearchFocusDelayed(searchFocusRequester) }
            },
            onDismiss = {
                showSearchDialog.value = false
                coroutineScope.launch { requestSearchFocusShortDelay(searchFocusRequester) }
            }
        )
    }
    // Picking a sort order applies it and closes the dialog; both ways out send focus back to
    // Sort.
    if (showSortDialog.value) {
        SortDialog(
            sortOrder = sortOrder,
            onSortChange = {
                viewModel.setVodSortOrder(it)
                showSortDialog.value = false
                coroutineScope.launch { requestSortFocusAfterDelay(sortFocusRequester) }
            },
            onDismiss = {
                showSortDialog.value = false
                coroutineScope.launch { requestSortFocusAfterDismiss(sortFocusRequester) }
            }
        )
    }
}

/** A top-bar pill: blue while focused or [active]. */
@Composable
private fun MoviesTopBarButton(
    text: String,
    icon: ImageVector?,
    scale: Float,
    active: Boolean = false,
    focusRequester: FocusRequester? = null,
    onKey: ((KeyEvent) -> Boolean)? = null,
    onClick: () -> Unit
) {
    // Focus comes from the interaction source that focusable and clickable share, and the colour
    // fades between blue and the faint white.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val color by animateColorAsState(if (isFocused || active) PrimaryBlue else Color.White.copy(alpha = 0.1f), label = "topBar")
    // The requester is attached before focusable, so it targets this button. onPreviewKeyEvent
    // runs before clickable's own key handling, so a handler that returns true keeps the key from
    // reaching it.
    Row(
        modifier = Modifier
            .height((36 * scale).dp)
            .clip(RoundedCornerShape((18 * scale).dp))
            .background(color)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (onKey != null) Modifier.onPreviewKeyEvent(onKey) else Modifier)
            .focusable(interactionSource = interactionSource)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = (12 * scale).dp),
        horizontalArrangement = Arrangement.spacedBy((6 * scale).dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is optional; the edit sub-mode buttons and Cancel pass null and show only text.
        if (icon != null) Icon(icon, null, modifier = Modifier.size((18 * scale).dp), tint = Color.White)
        Text(text, color = Color.White, fontSize = (12 * scale).sp, fontWeight = FontWeight.Bold)
    }
}
