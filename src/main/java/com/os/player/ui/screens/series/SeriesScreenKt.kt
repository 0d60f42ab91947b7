/*
 * Shows the series browser: a category panel on the left and a grid of the selected category's
 * series on the right, backed by flows from HomeViewModel that the composable collects on every
 * recomposition. Focusing a grid item records it and asks the view model for that series' info.
 * Clicking an item opens a full-screen details panel that can start episode playback, optionally
 * through a resume prompt. A separate edit mode lets the user reorder, hide and lock categories on
 * a local copy, which is written back only on Save and restored on Cancel. Parental-PIN dialogs
 * guard entering edit mode, unlocking a category while editing, and opening a locked category
 * outside edit mode.
 */
package com.os.player.ui.screens.series

import android.content.res.Configuration
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import com.google.gson.JsonElement
import com.os.player.R
import com.os.player.data.models.Category
import com.os.player.data.models.Series
import com.os.player.ui.screens.movies.SearchDialog
import com.os.player.ui.screens.movies.SortDialog
import com.os.player.ui.screens.settings.PinEntryDialog
import com.os.player.ui.utils.LocalScalingFactor
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.launch

/**
 * Background of the root box and of this screen; top-level and not private, unlike the two colors
 * below.
 */
val BgDark = Color(0xFF0A0A0F)
/**
 * Highlight color for focused buttons in the top bar and the back row, and the tint of the loading
 * spinner.
 */
val PrimaryBlue = Color(0xFF4A6FA5)
private val BorderWhite5 = Color.White.copy(alpha = 0.05f)
private val BorderWhite10 = Color.White.copy(alpha = 0.1f)

/** Returns the element as a string; for a non-empty array, its first primitive element. */
fun JsonElement?.safeString(): String? {
    // Cases are checked in order: null or JSON null gives null; a primitive gives its string form;
    // an array whose first element is a primitive gives that element's string. Any other value,
    // including an empty array or an array starting with an object, falls back to its serialized
    // JSON text.
    return when {
        this == null || isJsonNull -> null
        isJsonPrimitive -> asString
        isJsonArray && asJsonArray.size() > 0 -> {
            val firstElement = asJsonArray.get(0)
            // Only the first element is looked at; the rest of the array is ignored, so an array
            // holding two primitives yields just the first.
            if (firstElement.isJsonPrimitive) firstElement.asString else toString()
        }
        else -> toString()
    }
}

/**
 * Owns all screen-level state as remembered locals and routes it into child composables and
 * dialogs. The main row is composed only while no details panel is open; dialogs for PIN entry,
 * resume prompt, episode player, search and sort are composed conditionally from their own flags.
 * Callbacks passed to children only flip these locals or call the view model, so every state
 * change reaches the UI through recomposition.
 */
@Composable
fun SeriesScreen(
    viewModel: HomeViewModel,
    onBack: () -> Unit = {}
) {
    viewModel.uiMode.collectAsState()
    val categories by viewModel.seriesCategories.collectAsState()
    val series by viewModel.currentSeries.collectAsState()
    val selectedCategoryIdState = viewModel.selectedSeriesCategoryId.collectAsState()
    val selectedCategoryId by selectedCategoryIdState
    val isLoading by viewModel.isSeriesLoading.collectAsState()
    
    val showCategoriesState = remember { mutableStateOf(true) } // Start with categories visible
    var showCategories by showCategoriesState
    // Starts at a sentinel that differs from the empty string, so the grid reset effect treats its
    // first run as a category change even when selectedCategoryId is null and maps to "".
    var lastLoadedCategoryId by remember { mutableStateOf("INITIAL_SERIES_STATE") }
    val focusedSeriesState = remember { mutableStateOf<Series?>(null) } // For series preview
    var focusedSeries by focusedSeriesState
    // When non-null and skipDetailsPanel is false, the details dialog is shown and the category
    // panel and grid leave composition; setting it back to null triggers the focus-return effect.
    val clickedSeriesState = remember { mutableStateOf<Series?>(null) }
    var clickedSeries by clickedSeriesState
    
    // Keyed on Unit, so it runs once per entry into composition; categories are fetched only if
    // the collected list is still empty at that moment.
    LaunchedEffect(Unit) {
        if (categories.isEmpty()) {
            viewModel.fetchSeriesCategories()
        }
    }

    var showSearchDialog by remember { mutableStateOf(false) }
    var showSortDialog by remember { mutableStateOf(false) }
    
    val seriesInfoState = viewModel.selectedSeriesInfo.collectAsState()
    viewModel.currentSeriesInfoId.collectAsState()
    
    // Focus Requesters
    val categoryListFocusRequester = remember { FocusRequester() }
    val searchFocusRequester = remember { FocusRequester() } // Search button focus
    val sortFocusRequester = remember { FocusRequester() } // Sort button focus
    val editFocusRequester = remember { FocusRequester() }
    val saveFocusRequester = remember { FocusRequester() }

    // Scope tied to this composable; used to request focus after search and sort dialogs close and
    // passed into the details panel.
    val scope = rememberCoroutineScope()

    // Edit mode state
    val isEditModeState = remember { mutableStateOf(false) }
    var isEditMode by isEditModeState
    // Selects which action the category panel applies to a selected category while isEditMode is
    // true; NONE means no action is armed.
    val editSubModeState = remember { mutableStateOf(SeriesEditSubMode.NONE) }
    var editSubMode by editSubModeState
    // Set only by the Edit button when editing is PIN-protected; the PIN dialog near the end of
    // the root box reads it.
    var showEditPinDialog by remember { mutableStateOf(false) }
    
    // Parental control state
    val parentalPinState = viewModel.parentalPin.collectAsState()
    val parentalPin by parentalPinState
    val parentalEditProtected by viewModel.parentalEditProtected.collectAsState()
    
    // Move focus to Save when edit mode opens
    LaunchedEffect(isEditMode) {
        if (isEditMode) {
            // requestFocus throws when the requester is not yet attached to a node, so the call is
            // wrapped; the Save button carrying this requester exists only in edit mode.
            runCatching { saveFocusRequester.requestFocus() }
        }
    }

    // The same list feeds the grid, the reset effect and the focus-return lookup, so an item's
    // index here is its grid index.
    val displaySeriesList = series
    
    // Working copies of the hidden and locked ids, seeded from categories, changed through the
    // category panel callbacks, folded into the categories on Save and re-derived on Cancel.
    val hiddenCategoryIdsState = remember { mutableStateOf<Set<String>>(emptySet()) }
    var hiddenCategoryIds by hiddenCategoryIdsState
    val lockedCategoryIdsState = remember { mutableStateOf<Set<String>>(emptySet()) }
    var lockedCategoryIds by lockedCategoryIdsState
    
    // Session-scoped unlocked categories
    val sessionUnlockedCategoryIdsState = viewModel.sessionUnlockedSeriesCategoryIds.collectAsState()

    // Id of a locked category the user tried to open outside edit mode; non-null shows the unlock
    // PIN dialog.
    val normalUnlockPendingCategoryIdState = remember { mutableStateOf<String?>(null) }
    var normalUnlockPendingCategoryId by normalUnlockPendingCategoryIdState
    val editCategoryListState = remember { mutableStateOf<List<Category>>(emptyList()) } // Local list for reordering
    var editCategoryList by editCategoryListState
    val movingCategoryIndexState = remember { mutableIntStateOf(-1) } // -1 means no category being moved
    var movingCategoryIndex by movingCategoryIndexState

    val context = LocalContext.current
    
    // Lock error popup state
    val showLockErrorToastState = remember { mutableStateOf(false) }
    var showLockErrorToast by showLockErrorToastState
    // The flag is reset to false right after the toast, so the next error flips the key again and
    // relaunches the effect; without the reset, a second error while the flag is still true would
    // show nothing.
    LaunchedEffect(showLockErrorToast) {
        if (showLockErrorToast) {
            Toast.makeText(context, "Set a parental PIN first", Toast.LENGTH_SHORT).show()
            showLockErrorToast = false
        }
    }

    // Category waiting for PIN while unlocking it in edit mode
    val unlockPendingCategoryIdState = remember { mutableStateOf<String?>(null) }
    var unlockPendingCategoryId by unlockPendingCategoryIdState
    // Unlocking here only edits the local copies: the id leaves lockedCategoryIds and the matching
    // entry in editCategoryList gets isLocked = false. Nothing reaches the view model until Save.
    if (unlockPendingCategoryId != null) {
        // Takes the same four positional arguments as the edit-mode PIN check below, but with a
        // fixed 1.0f where that call passes scale.
        PinEntryDialog(
            1.0f,
            {
                // The dialog is composed only while this id is non-null, and the id is cleared
                // only after it has been read here.
                val categoryId = unlockPendingCategoryId!!
                lockedCategoryIds = lockedCategoryIds - categoryId
                editCategoryList = editCategoryList.map { category ->
                    if (category.categoryId == categoryId) category.copy(isLocked = false) else category
                }
                unlockPendingCategoryId = null
            },
            { unlockPendingCategoryId = null },
            parentalPin ?: ""
        )
    }

    // Locked category opened outside edit mode
    if (normalUnlockPendingCategoryId != null) {
        // Unlocks the category for the current session in the view model and then loads its
        // series, so the grid fills without a second selection.
        PinEntryDialog(
            1.0f,
            {
                val categoryId = normalUnlockPendingCategoryId!!
                viewModel.unlockSeriesCategory(categoryId)
                viewModel.fetchSeries(categoryId)
                normalUnlockPendingCategoryId = null
            },
            { normalUnlockPendingCategoryId = null },
            parentalPin ?: ""
        )
    }

    // Clears the series search query when the screen leaves composition, so the next visit starts
    // unfiltered.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.setSeriesSearchQuery("")
        }
    }
    // Locked categories opened with the PIN stay open only until the screen leaves.
    DisposableEffect(Unit) { SeriesSessionDisposable(viewModel) }

    // Runs on every new categories emission and replaces the local order, hidden set and locked
    // set with the stored values; any unsaved edit-mode changes are overwritten at that point.
    LaunchedEffect(categories) {
        // Sorted by sortOrder so the panel shows the order last written by Save, which stores each
        // category's list index as its sortOrder.
        editCategoryList = categories.sortedBy { it.sortOrder }
        hiddenCategoryIds = categories.filter { it.isHidden }.map { it.categoryId }.toSet()
        lockedCategoryIds = categories.filter { it.isLocked }.map { it.categoryId }.toSet()
    }

    // Each time the category panel becomes visible, focus moves into it; runCatching covers the
    // moment before the panel's node is attached.
    LaunchedEffect(showCategories) {
        if (showCategories) {
            runCatching { categoryListFocusRequester.requestFocus() }
        }
    }
    
    // Episode player dialog state
    val episodePlaybackUrlState = remember { mutableStateOf<String?>(null) }
    var episodePlaybackUrl by episodePlaybackUrlState
    // Holds the episode URL while the resume prompt is open; it moves into episodePlaybackUrl on
    // Continue or Start over and is cleared on dismiss.
    val pendingPlaybackUrlState = remember { mutableStateOf<String?>(null) }
    var pendingPlaybackUrl by pendingPlaybackUrlState
    // Resume position handed to the player; Start over resets it to 0 before playback starts.
    val episodeStartPositionState = remember { mutableLongStateOf(0L) }
    val showSeriesContinueDialogState = remember { mutableStateOf(false) }
    var showSeriesContinueDialog by showSeriesContinueDialogState
    val currentEpisodeTitleState = remember { mutableStateOf<String?>("") }
    val currentEpisodeIdState = remember { mutableStateOf<String?>(null) }
    // Season number of the episode being played, passed to the player together with selectedSeason
    // from the details panel.
    val currentEpisodeSeasonNumberState = remember { mutableIntStateOf(0) }
    
    // true = play episodes without showing the details panel
    val skipDetailsPanelState = remember { mutableStateOf(false) }
    val skipDetailsPanel by skipDetailsPanelState
    
    // Navigation state: Main View vs Episodes View
    val detailModeState = remember { mutableStateOf(SeriesDetailMode.MAIN_INFO) }
    // Season chosen in the details panel; null until the user picks one and reset to null each
    // time a series is clicked.
    val selectedSeasonState = remember { mutableStateOf<Int?>(null) }

    // Attached only to the grid item equal to focusedSeries, so requesting it puts focus back on
    // that item.
    val focusReturnRequester = remember { FocusRequester() }
    
    // Remembered here rather than inside the grid, so the scroll position survives while the grid
    // is out of composition behind the details panel.
    val gridState = rememberLazyGridState() // Series Grid
    // The grid's real column count, which its edge keys go by.
    val columnCount by remember { derivedStateOf { (gridState.layoutInfo.visibleItemsInfo.maxOfOrNull { it.column } ?: 0) + 1 } }
    val listState = rememberLazyListState() // Categories List

    // Reset the grid when the category changes
    LaunchedEffect(displaySeriesList, selectedCategoryId) {
        val categoryKey = selectedCategoryId ?: ""
        if (categoryKey != lastLoadedCategoryId) {
            lastLoadedCategoryId = categoryKey
            focusedSeries = null
            // Scrolls only when there is at least one item to show.
            if (displaySeriesList.isNotEmpty()) {
                gridState.scrollToItem(0)
            }
        }
    }

    // Return focus to the last focused series when the details panel closes
    LaunchedEffect(clickedSeries) {
        if (clickedSeries == null) {
            // indexOf uses equality, so the focused series is found only if an equal item is still
            // in the current list; after a list change that drops it, the index is -1 and focus is
            // left alone.
            val index = displaySeriesList.indexOf(focusedSeries)
            if (index >= 0) {
                // Scrolls first so the target item is composed and its focusReturnRequester
                // attached before focus is requested.
                gridState.scrollToItem(index)
                runCatching { focusReturnRequester.requestFocus() }
            }
        }
    }

    // Every focus change in the grid requests that series' info; the result arrives through
    // selectedSeriesInfo and is passed to the episode player as seriesInfo.
    LaunchedEffect(focusedSeries) {
        focusedSeries?.let { viewModel.fetchSeriesInfo(it.seriesId) }
    }
    
    val configuration = LocalConfiguration.current
    val scale = LocalScalingFactor.current
    // Base padding of 24 on wide screens and 12 otherwise, multiplied by the scaling factor.
    // Example: 720 dp width with scale 1.5 gives 36, used as 36.dp; 400 dp with scale 1 gives 12.
    val horizontalPadding = (if (configuration.screenWidthDp >= 600) 24 else 12) * scale

    // Responsive left panel: 24% on wide screens, 36% on smaller ones
    val categoriesWeight = if (configuration.screenWidthDp >= 600) 0.24f else 0.36f

    // Back press and outside taps do not dismiss these dialogs, so each one closes only through
    // its content's callbacks; platform default width is off so content can span the screen.
    val dialogProperties = DialogProperties(
        dismissOnBackPress = false,
        dismissOnClickOutside = false,
        usePlatformDefaultWidth = false
    )

    // Needs both the flag and a pending URL; if either is missing, no prompt is shown.
    if (showSeriesContinueDialog && pendingPlaybackUrl != null) {
        Dialog(
            onDismissRequest = {
                showSeriesContinueDialog = false
                episodePlaybackUrl = null
            },
            properties = dialogProperties
        ) {
            // Three exits: Continue plays from episodeStartPosition, Start over plays from 0, and
            // dismiss drops both URLs without playing. Dismiss also closes a series that was opened
            // straight into playback, so a later click shows the details panel again.
            ContinueDialogContent(
                clickedSeriesState, currentEpisodeTitleState, episodeStartPositionState, pendingPlaybackUrlState,
                episodePlaybackUrlState, showSeriesContinueDialogState, skipDetailsPanelState
            )
        }
    }

    // One player body shared by two hosts: the direct-playback dialog below and the details panel,
    // which draws it over itself. It renders nothing while episodePlaybackUrl is null.
    val episodePlayerContent: @Composable () -> Unit = {
        if (episodePlaybackUrl != null) {
            EpisodePlayerContent(
                viewModel, clickedSeriesState, seriesInfoState, selectedSeasonState, currentEpisodeIdState,
                currentEpisodeTitleState, episodePlaybackUrlState, episodeStartPositionState,
                currentEpisodeSeasonNumberState, skipDetailsPanelState
            )
        }
    }

    // Direct playback without the details panel
    if (episodePlaybackUrl != null && !showSeriesContinueDialog && skipDetailsPanel) {
        // Shown only after the resume prompt is closed and only when skipDetailsPanel is true;
        // otherwise playback is shown inside the details panel.
        Dialog(
            onDismissRequest = { episodePlaybackUrl = null },
            properties = dialogProperties
        ) {
            episodePlayerContent()
        }
    }

    // The same condition, negated, controls the main row below, so the grid and this panel are
    // never composed together.
    if (clickedSeries != null && !skipDetailsPanel) {
        Dialog(
            onDismissRequest = { clickedSeries = null },
            properties = dialogProperties
        ) {
            // Reads clickedSeries again inside the dialog content so the panel disappears as soon
            // as it becomes null.
            if (clickedSeries != null) {
                SeriesScreenContent(
                    viewModel, episodePlayerContent, clickedSeriesState, detailModeState, selectedSeasonState,
                    episodePlaybackUrlState, scope, currentEpisodeIdState, currentEpisodeTitleState,
                    episodeStartPositionState, pendingPlaybackUrlState, showSeriesContinueDialogState,
                    currentEpisodeSeasonNumberState
                )()
            }
        }
    }

    // Root box; its children are stacked with explicit zIndex values for the top bar (20), the
    // back row (30) and the loading overlay (100).
    Box(modifier = Modifier.fillMaxSize().background(BgDark)) {
        // Keeps the main row out of composition while the details panel is shown; state the grid
        // needs later is remembered above this point.
        if (!(clickedSeries != null && !skipDetailsPanel)) {
            Row(modifier = Modifier.fillMaxSize()) {
                // Slides the panel in from and out to the left by its own full width; its weight
                // sets the share of the row it occupies.
                androidx.compose.animation.AnimatedVisibility(
                    visible = showCategories,
                    modifier = Modifier.weight(categoriesWeight),
                    enter = slideInHorizontally { -it },
                    exit = slideOutHorizontally { -it }
                ) {
                    // The panel receives the local edit copies and the callbacks that write back
                    // into them, plus separate callbacks for the two unlock paths, so PIN handling
                    // stays in this composable.
                    SeriesCategoriesVisibilityContent(
                        viewModel, scale, categoryListFocusRequester, listState, editCategoryListState,
                        hiddenCategoryIdsState, isEditModeState, selectedCategoryIdState, lockedCategoryIdsState,
                        sessionUnlockedCategoryIdsState, parentalPinState, showLockErrorToastState,
                        normalUnlockPendingCategoryIdState, editSubModeState, movingCategoryIndexState,
                        unlockPendingCategoryIdState
                    )(this)
                }

                // Takes the remaining share of the row. Example: on a wide screen 1 - 0.24 = 0.76
                // while categories are shown, and the full 1 when they are hidden.
                Box(
                    modifier = Modifier
                        .weight(1f - if (showCategories) categoriesWeight else 0f)
                        .fillMaxHeight()
                ) {
                    // Fades an empty box over the right half of the area in and out over 800 ms as
                    // a series gains or loses focus.
                    this@Row.AnimatedVisibility(
                        visible = focusedSeries != null,
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(0.5f)
                            .align(Alignment.TopEnd),
                        enter = fadeIn(tween(800)),
                        exit = fadeOut(tween(800))
                    ) {
                        Box(modifier = Modifier.fillMaxSize())
                    }

                    // Stacks the top bar above the grid; the grid column takes all remaining
                    // height through weight(1f).
                    Column(modifier = Modifier.fillMaxSize()) {
                        // Top bar actions
                        Row(
                            modifier = Modifier
                                .align(Alignment.End)
                                .padding(top = (16 * scale).dp, end = (24 * scale).dp)
                                .zIndex(20f),
                            horizontalArrangement = Arrangement.spacedBy((12 * scale).dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Outside edit mode the top bar offers Search, Sort and Edit; in edit
                            // mode it switches to the category edit actions, Save and Cancel.
                            if (!isEditMode) {
                                // Each button shares one interaction source between focusable and
                                // clickable, so keyboard or remote focus drives the animated
                                // background; indication is null, so the color change is the only
                                // feedback.
                                val searchInteraction = remember { MutableInteractionSource() }
                                val isSearchFocused by searchInteraction.collectIsFocusedAsState()
                                val searchColor by animateColorAsState(
                                    if (isSearchFocused) PrimaryBlue else Color.White.copy(alpha = 0.1f)
                                )
                                Box(
                                    modifier = Modifier
                                        .height((36 * scale).dp)
                                        .clip(RoundedCornerShape((18 * scale).dp))
                                        .background(searchColor)
                                        .focusRequester(searchFocusRequester)
                                        .focusable(interactionSource = searchInteraction)
                                        .clickable(interactionSource = searchInteraction, indication = null) {
                                            // Only sets the flag; the search dialog itself is
                                            // composed after the root box.
                                            showSearchDialog = true
                                        }
                                        .padding(horizontal = (12 * scale).dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy((6 * scale).dp)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Default.Search,
                                            contentDescription = null,
                                            modifier = Modifier.size((18 * scale).dp),
                                            tint = Color.White
                                        )
                                        Text(
                                            text = stringResource(R.string.search),
                                            color = Color.White,
                                            fontSize = (12 * scale).sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }

                                val sortInteraction = remember { MutableInteractionSource() }
                                val isSortFocused by sortInteraction.collectIsFocusedAsState()
                                val sortColor by animateColorAsState(
                                    if (isSortFocused) PrimaryBlue else Color.White.copy(alpha = 0.1f)
                                )
                                Box(
                                    modifier = Modifier
                                        .height((36 * scale).dp)
                                        .clip(RoundedCornerShape((18 * scale).dp))
                                        .background(sortColor)
                                        .focusRequester(sortFocusRequester)
                                        .focusable(interactionSource = sortInteraction)
                                        .clickable(interactionSource = sortInteraction, indication = null) {
                                            // Only sets the flag; the sort dialog is composed
                                            // after the search dialog.
                                            showSortDialog = true
                                        }
                                        .padding(horizontal = (12 * scale).dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy((6 * scale).dp)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Default.Sort,
                                            contentDescription = null,
                                            modifier = Modifier.size((18 * scale).dp),
                                            tint = Color.White
                                        )
                                        Text(
                                            text = stringResource(R.string.sort),
                                            color = Color.White,
                                            fontSize = (12 * scale).sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }

                                val editInteraction = remember { MutableInteractionSource() }
                                val isEditFocused by editInteraction.collectIsFocusedAsState()
                                val editColor by animateColorAsState(
                                    if (isEditFocused) PrimaryBlue else Color.White.copy(alpha = 0.1f)
                                )
                                Box(
                                    modifier = Modifier
                                        .height((36 * scale).dp)
                                        .clip(RoundedCornerShape((18 * scale).dp))
                                        .background(editColor)
                                        .focusRequester(editFocusRequester)
                                        .focusable(interactionSource = editInteraction)
                                        .clickable(interactionSource = editInteraction, indication = null) {
                                            // Ask for the PIN first when editing is protected
                                            if (parentalEditProtected && !parentalPin.isNullOrEmpty()) {
                                                // The PIN is asked only when protection is on and a
                                                // PIN exists; with protection on but no PIN set,
                                                // edit mode opens directly.
                                                showEditPinDialog = true
                                            } else {
                                                isEditMode = true
                                                editSubMode = SeriesEditSubMode.NONE
                                            }
                                        }
                                        .padding(horizontal = (12 * scale).dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy((6 * scale).dp)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Default.Edit,
                                            contentDescription = null,
                                            modifier = Modifier.size((18 * scale).dp),
                                            tint = Color.White
                                        )
                                        Text(
                                            text = stringResource(R.string.edit),
                                            color = Color.White,
                                            fontSize = (12 * scale).sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            } else {
                                // The edit actions stay highlighted while focused or while their
                                // own sub-mode is armed, so the active mode remains visible after
                                // focus moves into the category list.
                                val moveInteraction = remember { MutableInteractionSource() }
                                val isMoveFocused by moveInteraction.collectIsFocusedAsState()
                                val moveColor by animateColorAsState(
                                    if (!isMoveFocused && editSubMode != SeriesEditSubMode.MOVE_CATEGORY) {
                                        Color.White.copy(alpha = 0.1f)
                                    } else {
                                        PrimaryBlue
                                    }
                                )
                                Box(
                                    modifier = Modifier
                                        .height((36 * scale).dp)
                                        .clip(RoundedCornerShape((18 * scale).dp))
                                        .background(moveColor)
                                        .onPreviewKeyEvent { event ->
                                            if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                                                categoryListFocusRequester.requestFocus()
                                                true
                                            } else {
                                                false
                                            }
                                        }
                                        .focusable(interactionSource = moveInteraction)
                                        .clickable(interactionSource = moveInteraction, indication = null) {
                                            // Arms reordering; the panel then uses
                                            // movingCategoryIndex to track which category is being
                                            // moved.
                                            editSubMode = SeriesEditSubMode.MOVE_CATEGORY
                                        }
                                        .padding(horizontal = (12 * scale).dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = stringResource(R.string.move_category),
                                        color = Color.White,
                                        fontSize = (12 * scale).sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }

                                val hideInteraction = remember { MutableInteractionSource() }
                                val isHideFocused by hideInteraction.collectIsFocusedAsState()
                                val hideColor by animateColorAsState(
                                    if (!isHideFocused && editSubMode != SeriesEditSubMode.HIDE_CATEGORY) {
                                        Color.White.copy(alpha = 0.1f)
                                    } else {
                                        PrimaryBlue
                                    }
                                )
                                Box(
                                    modifier = Modifier
                                        .height((36 * scale).dp)
                                        .clip(RoundedCornerShape((18 * scale).dp))
                                        .background(hideColor)
                                        .onPreviewKeyEvent { event ->
                                            if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                                                categoryListFocusRequester.requestFocus()
                                                true
                                            } else {
                                                false
                                            }
                                        }
                                        .focusable(interactionSource = hideInteraction)
                                        .clickable(interactionSource = hideInteraction, indication = null) {
                                            // Arms hiding; the panel toggles ids in
                                            // hiddenCategoryIds through onHiddenChange.
                                            editSubMode = SeriesEditSubMode.HIDE_CATEGORY
                                        }
                                        .padding(horizontal = (12 * scale).dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = stringResource(R.string.hide_category),
                                        color = Color.White,
                                        fontSize = (12 * scale).sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }

                                val lockInteraction = remember { MutableInteractionSource() }
                                val isLockFocused by lockInteraction.collectIsFocusedAsState()
                                val lockColor by animateColorAsState(
                                    if (!isLockFocused && editSubMode != SeriesEditSubMode.LOCK_CATEGORY) {
                                        Color.White.copy(alpha = 0.1f)
                                    } else {
                                        PrimaryBlue
                                    }
                                )
                                Box(
                                    modifier = Modifier
                                        .height((36 * scale).dp)
                                        .clip(RoundedCornerShape((18 * scale).dp))
                                        .background(lockColor)
                                        .onPreviewKeyEvent { event ->
                                            if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                                                categoryListFocusRequester.requestFocus()
                                                true
                                            } else {
                                                false
                                            }
                                        }
                                        .focusable(interactionSource = lockInteraction)
                                        .clickable(interactionSource = lockInteraction, indication = null) {
                                            // Locking needs a parental PIN
                                            if (!parentalPin.isNullOrEmpty()) {
                                                editSubMode = SeriesEditSubMode.LOCK_CATEGORY
                                            } else {
                                                // Without a PIN, the lock mode is not armed; the
                                                // toast effect near the top shows the message and
                                                // resets the flag.
                                                showLockErrorToast = true
                                            }
                                        }
                                        .padding(horizontal = (12 * scale).dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = stringResource(R.string.lock_category),
                                        color = Color.White,
                                        fontSize = (12 * scale).sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }

                                val saveInteraction = remember { MutableInteractionSource() }
                                val isSaveFocused by saveInteraction.collectIsFocusedAsState()
                                val saveColor by animateColorAsState(
                                    if (isSaveFocused) Color(0xFF2E7D32) else Color.White.copy(alpha = 0.1f)
                                )
                                // Carries saveFocusRequester, the target of the effect that moves
                                // focus here when edit mode opens.
                                Box(
                                    modifier = Modifier
                                        .height((36 * scale).dp)
                                        .clip(RoundedCornerShape((18 * scale).dp))
                                        .background(saveColor)
                                        .focusRequester(saveFocusRequester)
                                        .onPreviewKeyEvent { event ->
                                            if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                                                categoryListFocusRequester.requestFocus()
                                                true
                                            } else {
                                                false
                                            }
                                        }
                                        .focusable(interactionSource = saveInteraction)
                                        .clickable(interactionSource = saveInteraction, indication = null) {
                                            // Store order, hidden and locked flags of the edited list
                                            viewModel.updateLocalCategories(
                                                editCategoryList.mapIndexed { index, category ->
                                                    category.copy(
                                                        isHidden = hiddenCategoryIds.contains(category.categoryId),
                                                        isLocked = lockedCategoryIds.contains(category.categoryId),
                                                        sortOrder = index
                                                    )
                                                }
                                            )
                                            // Leaving edit mode also disarms the sub-mode and
                                            // clears the moving index, so the next edit session
                                            // starts with nothing selected.
                                            isEditMode = false
                                            editSubMode = SeriesEditSubMode.NONE
                                            movingCategoryIndex = -1
                                        }
                                        .padding(horizontal = (12 * scale).dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy((6 * scale).dp)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Default.Save,
                                            contentDescription = null,
                                            modifier = Modifier.size((18 * scale).dp),
                                            tint = Color.White
                                        )
                                        Text(
                                            text = stringResource(R.string.save),
                                            color = Color.White,
                                            fontSize = (12 * scale).sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }

                                val cancelInteraction = remember { MutableInteractionSource() }
                                val isCancelFocused by cancelInteraction.collectIsFocusedAsState()
                                // Unlike the other buttons, the background switches color at once
                                // instead of animating.
                                Box(
                                    modifier = Modifier
                                        .height((36 * scale).dp)
                                        .clip(RoundedCornerShape((18 * scale).dp))
                                        .background(
                                            if (isCancelFocused) {
                                                Color.Red.copy(alpha = 0.6f)
                                            } else {
                                                Color.White.copy(alpha = 0.1f)
                                            }
                                        )
                                        .onPreviewKeyEvent { event ->
                                            if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                                                categoryListFocusRequester.requestFocus()
                                                true
                                            } else {
                                                false
                                            }
                                        }
                                        .focusable(interactionSource = cancelInteraction)
                                        .clickable(interactionSource = cancelInteraction, indication = null) {
                                            // Restore the list and flags from the stored categories
                                            editCategoryList = categories.sortedBy { it.sortOrder }
                                            // Rebuilds the sets the same way as the categories
                                            // effect, discarding every change made since edit mode
                                            // opened.
                                            hiddenCategoryIds = categories.filter { it.isHidden }.map { it.categoryId }.toSet()
                                            lockedCategoryIds = categories.filter { it.isLocked }.map { it.categoryId }.toSet()
                                            // Clears all edit state, matching what Save does after
                                            // it stores the categories.
                                            isEditMode = false
                                            editSubMode = SeriesEditSubMode.NONE
                                            movingCategoryIndex = -1
                                        }
                                        .padding(horizontal = (12 * scale).dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = stringResource(R.string.cancel),
                                        color = Color.White,
                                        fontSize = (12 * scale).sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }
                        }

                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .padding(horizontal = horizontalPadding.dp)
                                .padding(top = (8 * scale).dp)
                        ) {
                            // Column count follows the width. Example: a grid 660 dp wide with
                            // scale 1 fits 5 columns of at least 110 dp with 16 dp gaps, since 5 *
                            // 110 + 4 * 16 = 614 fits and 6 columns would need 740.
                            LazyVerticalGrid(
                                columns = GridCells.Adaptive((110 * scale).dp),
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .fillMaxWidth()
                                    .padding(top = (8 * scale).dp)
                                    .padding(bottom = (16 * scale).dp),
                                state = gridState,
                                contentPadding = PaddingValues(vertical = (16 * scale).dp),
                                verticalArrangement = Arrangement.spacedBy((16 * scale).dp),
                                horizontalArrangement = Arrangement.spacedBy((16 * scale).dp)
                            ) {
                                // Each item reports focus and clicks back to this screen through
                                // the state holders.
                                itemsIndexed(displaySeriesList) { index, _ ->
                                    SeriesGridItemContent(
                                        index, displaySeriesList, viewModel, focusReturnRequester, showCategoriesState,
                                        focusedSeriesState, isEditModeState, searchFocusRequester, clickedSeriesState, scope,
                                        selectedCategoryIdState, context, skipDetailsPanelState, currentEpisodeIdState,
                                        currentEpisodeTitleState, currentEpisodeSeasonNumberState, selectedSeasonState,
                                        episodeStartPositionState, pendingPlaybackUrlState, showSeriesContinueDialogState,
                                        episodePlaybackUrlState, detailModeState, columnCount
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Back button, not shown on TV devices
            if ((configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION) {
                // Drawn above the top bar through its higher zIndex, in the top-left corner.
                Row(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = (24 * scale).dp, top = (16 * scale).dp)
                        .zIndex(30f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val backInteraction = remember { MutableInteractionSource() }
                    val isBackFocused by backInteraction.collectIsFocusedAsState()
                    val backColor by animateColorAsState(
                        if (isBackFocused) PrimaryBlue else Color.White.copy(alpha = 0.1f)
                    )
                    Box(
                        modifier = Modifier
                            .height((36 * scale).dp)
                            .clip(RoundedCornerShape((18 * scale).dp))
                            .background(backColor)
                            .focusable(interactionSource = backInteraction)
                            .clickable(interactionSource = backInteraction, indication = null) {
                                // The screen only reports the press; leaving the screen is up to
                                // the caller's onBack.
                                onBack()
                            }
                            .padding(horizontal = (12 * scale).dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy((6 * scale).dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.ArrowBack,
                                contentDescription = stringResource(R.string.back),
                                modifier = Modifier.size((18 * scale).dp),
                                tint = Color.White
                            )
                            Text(
                                text = stringResource(R.string.back),
                                color = Color.White,
                                fontSize = (12 * scale).sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }

        // Loading Indicator Overlay
        if (isLoading && (series.isEmpty() || categories.isEmpty())) {
            // Shown only while loading and one of the lists is still empty, so refreshing data
            // that is already on screen does not cover it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.8f))
                    .zIndex(100f)
                    .clickable(enabled = false) {},
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = PrimaryBlue,
                        strokeWidth = 4.dp
                    )
                    Text(
                        text = stringResource(R.string.updating_series),
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = (15 * scale).sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }

        // PIN check before entering edit mode
        if (showEditPinDialog) {
            // Copied to a local so the null check smart-casts; the dialog is composed only when a
            // PIN exists.
            val pin = parentalPin
            if (!pin.isNullOrEmpty()) {
                // Passes the current scale, unlike the category PIN dialogs above that pass 1.0f
                // in the same position.
                PinEntryDialog(
                    scale,
                    {
                        showEditPinDialog = false
                        isEditMode = true
                        editSubMode = SeriesEditSubMode.NONE
                    },
                    { showEditPinDialog = false },
                    pin
                )
            }
        }

        // Read here so the back handler below reacts to the current query on each recomposition.
        val currentSearchQuery by viewModel.seriesSearchQuery.collectAsState()

        // Back clears the search first, then shows the categories again
        BackHandler(enabled = !showCategories || currentSearchQuery.isNotEmpty()) {
            if (currentSearchQuery.isNotEmpty()) {
                // A non-empty query is cleared first; categories are shown again only on a later
                // press, once the query is empty.
                viewModel.setSeriesSearchQuery("")
            } else {
                showCategories = true
            }
        }
    }
    
    if (showSearchDialog) {
        val searchQuery by viewModel.seriesSearchQuery.collectAsState()
        // Any query change applies the new query and closes the dialog, so each accepted entry
        // closes it.
        SearchDialog(
            query = searchQuery,
            onQueryChange = {
                viewModel.setSeriesSearchQuery(it)
                showSearchDialog = false
                scope.launch { runCatching { searchFocusRequester.requestFocus() } }
            },
            onDismiss = { 
                showSearchDialog = false
                scope.launch { runCatching { searchFocusRequester.requestFocus() } }
            }
        )
    }
    
    if (showSortDialog) {
        val sortOrder by viewModel.seriesSortOrder.collectAsState()
        // Applying a sort order updates the view model and closes the dialog; focus then returns
        // to the Sort button the same way the search dialog returns it to Search.
        SortDialog(
            sortOrder = sortOrder,
            onSortChange = {
                viewModel.setSeriesSortOrder(it)
                showSortDialog = false
                scope.launch { runCatching { sortFocusRequester.requestFocus() } }
            },
            onDismiss = { 
                showSortDialog = false
                scope.launch { runCatching { sortFocusRequester.requestFocus() } }
            }
        )
    }
}
