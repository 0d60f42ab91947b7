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
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewModelScope
import androidx.tv.material3.IconButton
import coil.compose.AsyncImage
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.os.player.R
import com.os.player.data.local.EpisodeProgress
import com.os.player.data.models.Category
import com.os.player.data.models.Series
import com.os.player.data.models.TmdbTvDetail
import com.os.player.ui.screens.movies.ButtonWithFocus
import com.os.player.ui.screens.movies.SearchDialog
import com.os.player.ui.screens.movies.SortDialog
import com.os.player.ui.screens.settings.PinEntryDialog
import com.os.player.ui.utils.LocalScalingFactor
import com.os.player.ui.viewmodel.HomeViewModel
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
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
    val categoriesState = viewModel.seriesCategories.collectAsState()
    val categories by categoriesState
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
    val allSeries by viewModel.allSeriesItems.collectAsState()
    // The open series follows its stored row (favourite), found by its id.
    LaunchedEffect(allSeries) { clickedSeries = clickedSeries?.let { open -> allSeries.find { it.seriesId == open.seriesId } ?: open } }
    
    // Keyed on Unit, so it runs once per entry into composition; categories are fetched only if
    // the collected list is still empty at that moment.
    LaunchedEffect(Unit) { syncSeriesIfEmpty(viewModel, categoriesState) }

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
            // Found by id, as the stored row may have changed meanwhile; after a list change that
            // drops it, the index is -1 and focus is left alone.
            val index = displaySeriesList.indexOfFirst { it.seriesId == focusedSeries?.seriesId }
            if (index >= 0) {
                // Scrolls first so the target item is composed and its focusReturnRequester
                // attached before focus is requested.
                gridState.scrollToItem(index)
                runCatching { focusReturnRequester.requestFocus() }
            }
        }
    }

    // A focus that rests on a series for 500 ms requests its info; the result arrives through
    // selectedSeriesInfo and is passed to the episode player as seriesInfo.
    LaunchedEffect(focusedSeries) { FetchSeriesInfoEffect(focusedSeriesState, viewModel) }
    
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
                SeriesDetailsContent(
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

/*
 * Draws the left-hand category panel of the series screen: a scaled header spacer above a
 * scrolling list. Outside edit mode, four fixed rows come first: all, favorites, recently watched
 * and last added. Each fixed row shows a count taken from seriesItems, and the supplied categories
 * follow with theirs. In edit mode, only editCategoryList is listed, as editable rows that pass
 * hide, lock and the four index-based move actions back to the caller. The list scrolls to the
 * selected row once, when the panel first appears.
 */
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

/*
 * Shows the full-screen details panel for one series and switches between a main-info view and an
 * episodes view according to detailMode. It collects the view model's loaded series info, its
 * loaded info id and its TMDB TV detail, and starts loading whenever the series or the TMDB id
 * changes. Loaded info counts only while its id matches this series, so stale data from a
 * previously opened series never feeds the season list or the backdrop. The season list and the
 * chosen backdrop are derived from that data and passed down to the two child views.
 */
@Composable
fun SeriesDetailsPanel(
    series: Series,
    detailMode: SeriesDetailMode,
    onModeChange: (SeriesDetailMode) -> Unit,
    selectedSeason: Int?,
    onSeasonChange: (Int) -> Unit,
    onDismiss: () -> Unit,
    viewModel: HomeViewModel,
    scale: Float = 1f,
    isTransitioning: Boolean = false,
    onPlay: (String, String, String) -> Unit
) {
    val selectedSeriesInfo by viewModel.selectedSeriesInfo.collectAsState()
    val currentTmdbDetailState = viewModel.currentTmdbTv.collectAsState()
    val currentTmdbDetail by currentTmdbDetailState
    val loadedSeriesInfoId by viewModel.currentSeriesInfoId.collectAsState()

    // Geri tuşu bölümler sayfasındayken sadece ana sayfaya yönlendirir, bölümler listesi kapanmaz.
    BackHandler {
        // In the episodes view, Back only returns to the main-info view. From any other mode it
        // closes the panel.
        if (detailMode == SeriesDetailMode.BOLUMLER) {
            onModeChange(SeriesDetailMode.MAIN_INFO)
        } else {
            onDismiss()
        }
    }

    // Keyed on the series id, so loading runs once per series shown, not on every recomposition.
    LaunchedEffect(series.seriesId) {
        seriesDetailsFetchSeriesInfo(viewModel, series)
    }

    val tmdbResolvedId = currentTmdbDetail?.id
    // This effect reruns when the resolved TMDB id changes as well as the selected season.
    LaunchedEffect(selectedSeason, tmdbResolvedId) {
        seriesDetailsFetchSeasonDetails(viewModel, selectedSeason, currentTmdbDetailState)
    }

    val seriesInfoObj = selectedSeriesInfo
    val resolvedSeriesInfoId = loadedSeriesInfoId

    // Season keys are parsed as integers and sorted numerically. Keys such as "2", "1" and "extra"
    // give [1, 2], and non-numeric keys are dropped. Missing or mismatched info gives an empty
    // list.
    val seriesSeasonList = remember(seriesInfoObj, resolvedSeriesInfoId, series.seriesId) {
        val info = selectedSeriesInfo
        val currentId = series.seriesId.toString()
        if (info != null && loadedSeriesInfoId == currentId) {
            info.get("episodes")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.keySet()?.mapNotNull { it.toIntOrNull() }?.sorted() ?: emptyList()
        } else emptyList()
    }

    // This effect reruns each time the list changes, for example from empty to [1, 2] once the
    // info for this series arrives.
    LaunchedEffect(seriesSeasonList) {
        seriesDetailsSelectFirstSeason(
            selectedSeason = selectedSeason,
            seasons = seriesSeasonList,
            onSeasonChange = onSeasonChange
        )
    }

    // Loaded series info only counts once it belongs to the series shown here.
    val isDataReadyForCurrent = remember(selectedSeriesInfo, loadedSeriesInfoId, series.seriesId) {
        val currentId = series.seriesId.toString()
        selectedSeriesInfo != null && loadedSeriesInfoId == currentId
    }

    // TMDB detail is also held back until the series info matches, so a backdrop from the previous
    // series is never shown.
    val tmdbDetailForBackdrop = if (isDataReadyForCurrent) currentTmdbDetail else null
    val tmdbBackdropUrl = tmdbDetailForBackdrop?.backdropPath?.let { "${NetworkConstants.TMDB_IMAGE_BASE}original${it}" }
    val infoObjForBackdrop = if (isDataReadyForCurrent) {
        selectedSeriesInfo?.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
    } else null
    val infoBackdropUrl = infoObjForBackdrop?.get("backdrop_path").safeString()

    // The backdrop is chosen in this order: TMDB backdrop, then the info backdrop_path, then
    // series.cover. For example, if the TMDB path is blank and backdrop_path is "x", the backdrop
    // is "x".
    val finalBackdrop = if (tmdbBackdropUrl.isNullOrBlank()) {
        if (!infoBackdropUrl.isNullOrBlank()) infoBackdropUrl else series.cover
    } else {
        tmdbBackdropUrl
    }

    // Child views can override this value through onBackdropChange. The override resets whenever
    // finalBackdrop changes.
    val currentBackdropUrlState = remember(finalBackdrop) { mutableStateOf(finalBackdrop) }
    var currentBackdropUrl by currentBackdropUrlState

    Box(modifier = Modifier.fillMaxSize().background(BgDark)) {
        // Sağdaki büyük backdrop görseli
        val showBackdrop = !currentBackdropUrl.isNullOrBlank()

        // The backdrop fills the right half of the screen at full height and fades in and out over
        // 800 ms.
        AnimatedVisibility(
            visible = showBackdrop,
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.5f)
                .align(Alignment.TopEnd),
            enter = fadeIn(tween(800)),
            exit = fadeOut(tween(800))
        ) {
            SeriesDetailsBackdrop(currentBackdropUrlState)
        }

        // Every mode other than MAIN_INFO shows the episodes view.
        if (detailMode == SeriesDetailMode.MAIN_INFO) {
            SeriesMainInfoContent(
                series = series,
                seriesJson = selectedSeriesInfo,
                viewModel = viewModel,
                scale = scale,
                onPlayS1E1 = {
                    val firstSeason = seriesSeasonList.firstOrNull()
                    val sKey = firstSeason?.toString()

                    val firstEpData = if (sKey != null) {
                        // Play starts the first episode of the lowest-numbered season. The episode
                        // id comes from "id", or from "stream_id" when "id" is absent. The
                        // container extension defaults to "mp4". If no id is found, nothing plays.
                        selectedSeriesInfo?.get("episodes")
                            ?.takeIf { it.isJsonObject }?.asJsonObject?.get(sKey)
                            ?.takeIf { it.isJsonArray }?.asJsonArray
                            ?.firstOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
                    } else null

                    val eid = (firstEpData?.get("id") ?: firstEpData?.get("stream_id")).safeString()
                    val ext = firstEpData?.get("container_extension").safeString() ?: "mp4"

                    val rawTitle = firstEpData?.get("title").safeString() ?: "1. Bölüm"
                    val epNum = firstEpData?.get("episode_num").safeString()

                    if (eid != null) {
                        // This runs in the view model's scope, so playback setup continues even if
                        // the panel leaves composition.
                        viewModel.viewModelScope.launch {
                            playSeriesDetailsEpisode(
                                model = viewModel,
                                epId = eid,
                                epExt = ext,
                                season = sKey,
                                onSeasonChange = onSeasonChange,
                                onPlay = onPlay,
                                epTitle = rawTitle
                            )
                        }
                    }
                },
                onShowEpisodes = {
                    onModeChange(SeriesDetailMode.BOLUMLER)
                },
                onDismiss = onDismiss,
                onBackdropChange = { url -> currentBackdropUrl = url }
            )
        } else {
            // Info is passed here without the id-match check, so the episodes view can receive
            // data from a previously loaded series.
            val seriesInfoResolved = selectedSeriesInfo
            SeriesEpisodesContent(
                series = series,
                seriesInfo = seriesInfoResolved,
                seasons = seriesSeasonList,
                currentSeasonNumber = selectedSeason,
                scaleFactor = scale,
                onSeasonSelect = onSeasonChange,
                onPlayEpisode = onPlay,
                viewModel = viewModel,
                onBack = {
                    onModeChange(SeriesDetailMode.MAIN_INFO)
                },
            )
        }
    }
}

/*
 * Renders the main detail panel for a series. It is a scrollable column over the left 60% of the
 * screen with a logo or title, a stats row, the plot and credits, the action buttons, and optional
 * cast, trailer and backdrop rails. Data is merged by priority from three sources: the TMDB detail
 * and logo flows collected from HomeViewModel, the optional series JSON (mainly its "info"
 * object), and the Series model itself. User actions leave through the callbacks and the view
 * model's favorite toggle. On non-TV devices a focus-aware back overlay is drawn above the column.
 */
/**
 * Every dp and sp size is multiplied by scale, so with a scale of 1.5 a padding of 16.dp becomes
 * 24.dp. The two collected flows make the panel recompose whenever the logo or the TMDB detail in
 * the view model changes.
 */
@Composable
fun SeriesMainInfoContent(
    series: Series,
    seriesJson: JsonObject?,
    viewModel: HomeViewModel,
    scale: Float = 1f,
    onPlayS1E1: () -> Unit,
    onShowEpisodes: () -> Unit,
    onDismiss: () -> Unit,
    onBackdropChange: (String) -> Unit
) {
    // Extra metadata comes from the optional series JSON payload.
    val infoJson = seriesJson?.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
    // Keyed on seriesId, so showing a different series resets the flag from that series'
    // isFavorite. Recompositions for the same series keep the locally toggled value.
    val isFavorite = remember(series.seriesId) { mutableStateOf(series.isFavorite) }
    val mainFocusRequester = remember { FocusRequester() }
    val currentLogo = viewModel.currentSeriesLogo.collectAsState()
    val tmdbDetail by viewModel.currentTmdbTv.collectAsState()

    // A non-null value opens the dialog below. The same state object is passed to the dialog
    // content and both trailer rows, so any of them can set or clear it.
    val youtubeConfirmation = remember { mutableStateOf<String?>(null) }
    if (youtubeConfirmation.value != null) {
        // Dismissing the dialog resets the state to null, which removes the Dialog on the next
        // recomposition.
        Dialog(onDismissRequest = { youtubeConfirmation.value = null }) {
            YoutubeConfirmationContent(scale, youtubeConfirmation)
        }
    }

    // Keyed on Unit, so it runs once when the panel enters composition and not on later
    // recompositions. The requester it receives is the one attached to the episodes button further
    // down.
    LaunchedEffect(Unit) {
        requestSeasonFocus(mainFocusRequester)
    }

    val posterPath = tmdbDetail?.posterPath?.let { "${NetworkConstants.TMDB_IMAGE_BASE}w500$it" }
        ?: infoJson?.get("cover").safeString()
        ?: series.cover

    // Main poster/metadata column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp * scale, top = 10.dp * scale, end = 64.dp * scale, bottom = 10.dp * scale)
    ) {
        // TV devices report UI_MODE_TYPE_TELEVISION.
        val isTv = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
        // Top padding is larger off TV because the back overlay sits at the top-left of the same
        // Box there. Padding is applied before verticalScroll, so it stays outside the scrolling
        // area.
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth(0.6f)
                .fillMaxHeight()
                .padding(
                    top = (if (isTv) 24 else 72).dp * scale,
                    bottom = 24.dp * scale
                )
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Being focusable lets this whole metadata block take focus as one unit, separate from
            // the button row.
            Column(
                modifier = Modifier.focusable(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title/logo area.
                // The logo is preferred over plain text when available.
                if (!currentLogo.value.isNullOrBlank()) {
                    AsyncImage(
                        model = currentLogo.value,
                        contentDescription = series.name,
                        modifier = Modifier
                            .height(80.dp * scale)
                            .fillMaxWidth(0.6f),
                        contentScale = ContentScale.Fit,
                        alignment = Alignment.CenterStart
                    )
                } else {
                    // The name falls back from the model to the TMDB name to a fixed string.
                    // Kotlin's uppercase() is locale-invariant, so the result does not depend on
                    // the device language.
                    Text(
                        text = (series.name ?: tmdbDetail?.name ?: "DİZİ").uppercase(),
                        color = Color.White,
                        fontSize = 32.sp * scale,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                Spacer(modifier = Modifier.height(12.dp * scale))
                
                // Key series stats row.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp * scale)
                ) {
                    // A missing releaseDate key yields an empty string, which hides the text.
                    val releaseDate = infoJson?.get("releaseDate").safeString() ?: ""
                    if (releaseDate.isNotBlank()) {
                        Text(releaseDate, color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp * scale, fontWeight = FontWeight.Bold)
                    }
                    
                    val genre = infoJson?.get("genre").safeString() ?: ""
                    if (genre.isNotBlank()) {
                        Text("•", color = Color.White.copy(alpha = 0.5f))
                        // weight(1f, fill = false) lets a long genre shrink and ellipsize instead
                        // of pushing later items out of the row, without taking extra space when
                        // the genre is short.
                        Text(genre, color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp * scale, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
                    }
                    
                    // The season count is the number of keys in the JSON "episodes" object. For
                    // example, {"1": [...], "2": [...]} gives 2. Anything else, including a
                    // missing key or an array, gives 0 and hides the label.
                    val episodesCountVal = seriesJson?.get("episodes")
                    val seasonsCount = if (episodesCountVal != null && episodesCountVal.isJsonObject) {
                        episodesCountVal.asJsonObject.keySet().size
                    } else 0
                    
                    if (seasonsCount > 0) {
                        Text("•", color = Color.White.copy(alpha = 0.5f))
                        Text("$seasonsCount Sezon", color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp * scale)
                    }
                    
                    // This badge has no condition and is drawn for every series.
                    Box(
                        modifier = Modifier
                            .border(1.dp, Color.White.copy(alpha = 0.5f), shape = RoundedCornerShape(4.dp * scale))
                            .padding(horizontal = 6.dp * scale, vertical = 2.dp * scale)
                    ) {
                        Text("HD", color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp * scale, fontWeight = FontWeight.Bold)
                    }

                    // Rating chip.
                    val infoRating = infoJson?.get("rating").safeString() ?: series.rating?.toString()
                    if (!infoRating.isNullOrBlank()) {
                        // Text that cannot be parsed becomes 0, and only values above 0 show the
                        // chip, so "abc", "0" and a missing rating all hide it.
                        val ratingVal = infoRating.toFloatOrNull() ?: 0f
                        if (ratingVal > 0f) {
                            // Locale.US forces a dot as the decimal separator on every device. A
                            // rating of "7.26" renders as "7.3", and "8" renders as "8.0".
                            val formattedVal = String.format(Locale.US, "%.1f", ratingVal)
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(6.dp * scale)
                            ) {
                                Box(
                                    modifier = Modifier
                                        .background(Color(0xFFF5C518), shape = RoundedCornerShape(4.dp * scale))
                                        .padding(horizontal = 4.dp * scale, vertical = 2.dp * scale)
                                ) {
                                    Text("IMDb", color = Color.Black, fontSize = 10.sp * scale, fontWeight = FontWeight.ExtraBold)
                                }
                                Text(
                                    text = formattedVal,
                                    color = Color.White,
                                    fontSize = 16.sp * scale,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp * scale))

                // Priority runs from the TMDB overview to the JSON plot to the model plot to a
                // fixed placeholder. The elvis operator only skips null, so the first non-null
                // value wins even if it is empty.
                val plotText = tmdbDetail?.overview ?: infoJson?.get("plot").safeString() ?: series.plot ?: "Özet yükleniyor..."
                Text(
                    text = plotText,
                    color = Color.White.copy(alpha = 0.9f),
                    fontSize = 16.sp * scale,
                    lineHeight = 24.sp * scale,
                    modifier = Modifier.fillMaxWidth(0.65f),
                    maxLines = 6,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(16.dp * scale))

                // Cast and director both go through safeString, and a line is shown only when its
                // result is neither null nor blank.
                val castStr = infoJson?.get("cast").safeString()
                if (!castStr.isNullOrBlank()) {
                    Text(
                        text = "Oyuncu kadrosu: $castStr",
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 14.sp * scale,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                val directorStr = infoJson?.get("director").safeString()
                if (!directorStr.isNullOrBlank()) {
                    // This spacer sits inside the condition, so the gap exists only when a
                    // director line follows.
                    Spacer(modifier = Modifier.height(4.dp * scale))
                    Text(
                        text = "Yönetmen: $directorStr",
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 14.sp * scale
                    )
                }
                Spacer(modifier = Modifier.height(32.dp * scale))
            }

            // Action buttons.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(16.dp * scale)
            ) {

                // Plays the first episode of the first season.
                ButtonWithFocus(stringResource(R.string.action_watch_now), Icons.Default.PlayArrow, Modifier, true, onClick = onPlayS1E1)

                // Entry point into the season/episode picker.
                ButtonWithFocus(stringResource(R.string.series_episodes_more), Icons.Default.List, Modifier.focusRequester(mainFocusRequester), true, onClick = onShowEpisodes)

                // Favorite state is local UI state mirrored into the HomeViewModel update call.
                ButtonWithFocus(
                    if (isFavorite.value) stringResource(R.string.action_remove_favorite) else stringResource(R.string.action_add_favorite),
                    if (isFavorite.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    Modifier,
                    false,
                    tint = if (isFavorite.value) Color.Red else Color.White,
                    onClick = {
                        isFavorite.value = !isFavorite.value
                        viewModel.toggleSeriesFavorite(series.seriesId, isFavorite.value)
                    }
                )

                // Non-TV layouts get an explicit back button.
                if (!isTv) {
                    // TV layouts omit this button. Dismissal there has to come from outside this
                    // composable.
                    ButtonWithFocus(stringResource(R.string.back), Icons.Default.ArrowBack, Modifier, false, onClick = onDismiss)
                }
            }
            
            Spacer(modifier = Modifier.height(48.dp * scale))

            // Cast rail.
            val castList = tmdbDetail?.credits?.cast?.take(15)
            if (!castList.isNullOrEmpty()) {
                Text(
                    text = stringResource(R.string.details_cast),
                    color = Color.White,
                    fontSize = 20.sp * scale,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(12.dp * scale))

                // The rail is driven by a count, and castItem receives castList, so each item
                // lambda gets an index into that same capped list.
                val castItemContent: @Composable LazyItemScope.(Int) -> Unit = castItem(castList, scale)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp * scale)) {
                    items(castList.size, itemContent = castItemContent)
                }
                Spacer(modifier = Modifier.height(24.dp * scale))
            }

            // Trailer rail.
            val trailers = tmdbDetail?.videos?.results?.filter {
                it.type == "Trailer" || it.type == "Teaser"
            }

            // An explicit JSON null is filtered out before asString, so it counts the same as a
            // missing key.
            val youtubeTrailer = infoJson?.get("youtube_trailer")?.takeIf { !it.isJsonNull }?.asString

            // TMDB trailers take priority. The JSON trailer rail is used only when the filtered
            // TMDB list is null or empty.
            if (!trailers.isNullOrEmpty()) {
                Text(
                    text = stringResource(R.string.details_trailers),
                    color = Color.White,
                    fontSize = 20.sp * scale,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(12.dp * scale))

                val trailerRow: LazyListScope.() -> Unit = trailerRow(trailers, scale, youtubeConfirmation)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp * scale), content = trailerRow)

                Spacer(modifier = Modifier.height(24.dp * scale))
            } else if (!youtubeTrailer.isNullOrBlank()) {
                Text(stringResource(R.string.details_trailers_short), color = Color.White, fontSize = 20.sp * scale, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(12.dp * scale))

                // Receives the same confirmation state as the TMDB trailer row, so both rails feed
                // the one dialog at the top.
                val shortTrailerRow: LazyListScope.() -> Unit = shortTrailerRow(youtubeTrailer, scale, youtubeConfirmation)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp * scale), content = shortTrailerRow)
                Spacer(modifier = Modifier.height(24.dp * scale))
            }

            // Backdrop rail uses TMDB images, falling back to the backdrop paths from the series JSON.
            val backdrops = tmdbDetail?.images?.backdrops?.take(10)

            // Both shapes of backdrop_path are normalized to a list. An array keeps only its
            // primitive elements, so ["a.jpg", {}, "b.jpg"] becomes ["a.jpg", "b.jpg"]. A single
            // primitive becomes a one-item list. Null, JsonNull and objects become empty.
            val xtreamBackdrops: List<String> = when (val backdrop = infoJson?.get("backdrop_path")) {
                null, is JsonNull -> emptyList()
                is JsonArray -> backdrop.mapNotNull { element ->
                    if (!element.isJsonPrimitive) null else element.asString
                }
                else -> when {
                    backdrop.isJsonPrimitive -> listOf(backdrop.asString)
                    else -> emptyList()
                }
            }

            // The fallback list is computed every time, but it is shown only when TMDB supplies no
            // backdrops.
            if (!backdrops.isNullOrEmpty()) {
                Text(stringResource(R.string.details_media), color = Color.White, fontSize = 20.sp * scale, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(12.dp * scale))

                // onBackdropChange is passed through unchanged, so selecting a backdrop in either
                // rail reports its path to the caller.
                val backdropRow: LazyListScope.() -> Unit = backdropRow(backdrops, scale, onBackdropChange)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp * scale), content = backdropRow)
                Spacer(modifier = Modifier.height(24.dp * scale))
            } else if (xtreamBackdrops.isNotEmpty()) {
                Text(stringResource(R.string.details_media), color = Color.White, fontSize = 20.sp * scale, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(12.dp * scale))

                val fallbackBackdropRow: LazyListScope.() -> Unit = fallbackBackdropRow(xtreamBackdrops, scale, onBackdropChange)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp * scale), content = fallbackBackdropRow)
                Spacer(modifier = Modifier.height(24.dp * scale))
            }
        }

        // Non-TV layouts get a back button overlay.
        if (!isTv) {
            // One interaction source feeds both focusable and clickable, so the focus state
            // collected here reflects this exact box.
            val interactionSource = remember { MutableInteractionSource() }
            val isFocused by interactionSource.collectIsFocusedAsState()
            // The background animates between the two colors as focus enters or leaves, instead of
            // switching instantly.
            val buttonBackground by animateColorAsState(if (isFocused) PrimaryBlue else Color.White.copy(alpha = 0.1f))

            // zIndex 30 draws the overlay above the scrolling column, which shares the TopStart
            // corner of the same Box.
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 8.dp * scale, top = 6.dp * scale)
                    .zIndex(30f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // indication = null removes the default press ripple, so the animated background
                // is the only visual feedback. Clipping comes before background, so the fill
                // follows the rounded shape.
                Box(
                    modifier = Modifier
                        .height(36.dp * scale)
                        .clip(RoundedCornerShape(18.dp * scale))
                        .background(buttonBackground)
                        .focusable(interactionSource = interactionSource)
                        .clickable(interactionSource = interactionSource, indication = null, onClick = { onDismiss() })
                        .padding(horizontal = 12.dp * scale),
                    contentAlignment = Alignment.Center
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp * scale), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.back), modifier = Modifier.size(18.dp * scale), tint = Color.White)
                        Text(stringResource(R.string.back), color = Color.White, fontSize = 12.sp * scale, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/*
 * Adds rows of fixed-width tiles to a lazy list for a series screen, each tile sized with the
 * ASPECT_OF_16_9 ratio: a mixed row of posters and backdrops, a single trailer tile, and rows of
 * focusable backdrops. Each helper is an extension on LazyListScope, so it must be called inside a
 * lazy list's content block. The caller supplies the tile width and any MutableState. Trailer
 * tiles only set the shared showYoutubeConfirmation flag to true, and nothing here reads that flag
 * or sets it back to false. Backdrop rows report the focused entry through a callback instead, so
 * the caller decides what changes.
 */
// Reads and writes the state that shows the YouTube confirmation.
private fun isYoutubeConfirmationShown(state: MutableState<Boolean>): Boolean = state.value

private fun setYoutubeConfirmationShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun selectedTextValue(state: MutableState<String>): String = state.value

/**
 * Draws one tile per element of an untyped list and picks the content from the element's runtime
 * type and fields. An element that matches no branch, such as an XtreamStream whose streamType is
 * not "backdrops", still gets an empty Box of the same size, so the row keeps even spacing. No key
 * is passed to items, so tiles are identified by their position.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.addListItems(
        list: List<Any>,
        itemWidth: Dp,
        showYoutubeConfirmation: MutableState<Boolean>
    ) {
        items(list) { item ->
            Box(modifier = Modifier.width(itemWidth).aspectRatio(ASPECT_OF_16_9)) {
                // The branches are tested in order and the first match wins, with no else branch.
                when {
                    item is TmdbMovie -> {
                        // Movie posters are built from the W342 poster base, while backdrops
                        // further down use the W300 base. Both images fill the whole tile.
                        val url = NetworkConstants.imageUrl(
                            NetworkConstants.TMDB_IMAGE_BASE_POSTER_W342,
                            item.posterPath,
                        )
                        Thumbnail(
                            url = url,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }

                    // Only XtreamStream entries tagged with the exact text "backdrops" get an
                    // image, and their streamIcon is used as the address unchanged.
                    item is XtreamStream && item.streamType == "backdrops" -> {
                        val url = item.streamIcon
                        Thumbnail(
                            url = url,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }

                    // The two TmdbBackdrop branches split on whether filePath is blank, so every
                    // backdrop matches exactly one of them. A path made only of spaces counts as
                    // blank and shows the play button instead of an image.
                    item is TmdbBackdrop && item.filePath.isNotBlank() -> {
                        val url =
                            NetworkConstants.imageUrl(
                                NetworkConstants.TMDB_IMAGE_BASE_W300,
                                item.filePath,
                            )
                        Thumbnail(
                            url = url,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }

                    item is TmdbBackdrop && item.filePath.isBlank() -> {
                        // A backdrop without a file stands for the trailer entry.
                        IconButton(
                            onClick = {
                                setYoutubeConfirmationShown(showYoutubeConfirmation, true)
                            },
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            androidx.tv.material3.Icon(
                                imageVector = Icons.Filled.PlayArrow,
                                contentDescription = null,
                            )
                        }
                    }
                }
            }
        }
    }

/**
 * Emits a single tile: a Thumbnail with no URL as the background, with a red play button drawn
 * over it. Clicking the button writes true to the state directly, which is the same write the
 * setter performs. The title becomes the icon's content description, so accessibility services
 * announce it.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.addYoutubeItem(
        itemWidth: Dp,
        title: String,
        showYoutubeConfirmation: MutableState<Boolean>
    ) {
        item {
            Box(modifier = Modifier.width(itemWidth).aspectRatio(ASPECT_OF_16_9)) {
                Box(modifier = Modifier.fillMaxSize()) {
                    Thumbnail(
                        url = null,
                        modifier = Modifier.width(itemWidth),
                    )
                    Box(
                        modifier = Modifier.width(itemWidth),
                        contentAlignment = Alignment.Center,
                    ) {
                        IconButton(
                            onClick = {
                                showYoutubeConfirmation.value = true
                            },
                            colors =
                                androidx.tv.material3.IconButtonDefaults.colors(Color.Red),
                        ) {
                            // The nested paddings place 10dp and then 2dp around the 26dp icon, so
                            // the button content is 26 + 2×2 + 2×10 = 50dp across.
                            Box(
                                modifier = Modifier.padding(PaddingValues(10.dp)),
                                contentAlignment = Alignment.Center,
                            ) {
                                Box(
                                    modifier =
                                        Modifier
                                            .padding(PaddingValues(2.dp)),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    androidx.tv.material3.Icon(
                                        imageVector = Icons.Filled.PlayArrow,
                                        contentDescription = title,
                                        tint = Color.White,
                                        modifier =
                                            Modifier
                                                .width(26.dp)
                                                .height(26.dp),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

/**
 * Focus drives the caller here rather than clicks. Each time a tile gains focus, onBackdropChange
 * receives its backdrop, and losing focus calls nothing. A blank filePath gives a null url instead
 * of a built address, so the Thumbnail has nothing to load.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.addBackdropItems(
        list: List<TmdbBackdrop>,
        itemWidth: Dp,
        onBackdropChange: (TmdbBackdrop) -> Unit,
    ) {
        items(list) { backdrop ->
            val url =
                if (backdrop.filePath.isBlank()) {
                    null
                } else {
                    NetworkConstants.imageUrl(
                        NetworkConstants.TMDB_IMAGE_BASE_W300,
                        backdrop.filePath,
                    )
                }
            Thumbnail(
                url = url,
                modifier =
                    Modifier
                        .width(itemWidth)
                        .aspectRatio(ASPECT_OF_16_9)
                        .onFocusChanged { focusState ->
                            if (focusState.isFocused) onBackdropChange(backdrop)
                        },
            )
        }
    }

/**
 * Behaves like the TMDB backdrop row and reports each Xtream entry when it gains focus. Unlike
 * that row, streamIcon is passed through without any blank check.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.addXtreamBackdropItems(
        xtreamBackdrops: List<XtreamStream>,
        itemWidth: Dp,
        onBackdropChange: (XtreamStream) -> Unit
    ) {
        items(xtreamBackdrops) { xtream ->
            Thumbnail(
                url = xtream.streamIcon,
                modifier =
                    Modifier
                        .width(itemWidth)
                        .aspectRatio(ASPECT_OF_16_9)
                        .onFocusChanged { if (it.isFocused) onBackdropChange(xtream) },
            )
        }
    }

/*
 * Draws the episode browser for one series as a row split 35/65. The left side shows a logo image
 * or an uppercase title, a line with the release date and season count, and a season list. The
 * right side shows the episodes of the selected season. Series data arrives as a Gson JsonObject
 * plus a list of season numbers, while the logo, TMDB metadata, loaded series id and per-episode
 * progress are collected from HomeViewModel flows. The rows come from seasonListContent and
 * episodeListContent, which receive the LazyColumn scope explicitly. On non-television devices a
 * floating back button is drawn over everything.
 */
@Composable
fun SeriesEpisodesContent(
    series: Series,
    seriesInfo: JsonObject?,
    seasons: List<Int>,
    currentSeasonNumber: Int?,
    scaleFactor: Float = 1f,
    onSeasonSelect: (Int) -> Unit,
    onPlayEpisode: (url: String, title: String, artwork: String) -> Unit,
    viewModel: HomeViewModel,
    onBack: () -> Unit
) {
    val sf = scaleFactor
    // Null when seriesInfo is null, has no "info" key, or that key is not a JSON object; it is
    // read only for the release date line.
    val info = seriesInfo?.get("info")?.takeIf { it.isJsonObject }?.asJsonObject

    val currentTmdbTv by viewModel.currentTmdbTv.collectAsState()
    val currentTmdbSeason by viewModel.currentTmdbSeason.collectAsState()
    val currentSeriesInfoId by viewModel.currentSeriesInfoId.collectAsState()
    // Starts as an empty map, so the episode list can draw before the progress flow emits for this
    // series id.
    val episodeProgress by viewModel.observeEpisodeProgressForSeries(series.seriesId).collectAsState(initial = emptyMap())

    // The episode list is rebuilt only when one of these keys changes, not on every recomposition.
    val episodes = remember(seriesInfo, currentSeriesInfoId, currentSeasonNumber, currentTmdbSeason, series.seriesId) {
        // Shows episodes only when the view model's loaded series id matches this series. For
        // example, seriesId 42 matches only "42", so data left from another series yields an empty
        // list instead.
        if (seriesInfo != null && currentSeriesInfoId == series.seriesId.toString()) {
            val episodesObj = seriesInfo.get("episodes")?.let { if (it.isJsonObject) it.asJsonObject else null }
            // Episodes are keyed by the season number as a string, so season 2 reads
            // episodes["2"]. A missing key, or a value that is not an array, gives an empty list.
            val seasonEpisodes = episodesObj?.get(currentSeasonNumber?.toString() ?: "")?.let { if (it.isJsonArray) it.asJsonArray else null }
            // Entries that are not objects are dropped, so every element handed to
            // episodeListContent is a JsonObject.
            seasonEpisodes?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()
        } else {
            emptyList()
        }
    }

    // Passed to seasonListContent; the LaunchedEffect below requests focus through it.
    val initialFocusRequester = remember { FocusRequester() }

    // Move focus to the season list once on first composition
    LaunchedEffect(Unit) {
        // requestFocus throws when the requester is not attached to a focusable node. runCatching
        // swallows that failure, so the first frame does not crash.
        runCatching { initialFocusRequester.requestFocus() }
    }

    // Masks uiMode down to its type bits. Television mode uses a smaller top padding and hides the
    // floating back button.
    val isTelevision = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION

    Box(modifier = Modifier.fillMaxSize()) {
        // The top padding is larger off TV, which leaves room for the back button placed 16dp*sf
        // from the top. With sf 1.5 it is 72dp on TV and 108dp elsewhere.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 48.dp * sf, top = if (isTelevision) 48.dp * sf else 72.dp * sf, end = 48.dp * sf, bottom = 48.dp * sf),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Left: series logo or title, info and season list (35%)
            Column(
                modifier = Modifier
                    .weight(0.35f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // When the logo URL is null or blank, the title text is drawn in its place.
                val tmdbSeriesLogo by viewModel.currentSeriesLogo.collectAsState()
                if (!tmdbSeriesLogo.isNullOrBlank()) {
                    coil.compose.AsyncImage(
                        model = tmdbSeriesLogo,
                        contentDescription = "Logo",
                        modifier = Modifier
                            .height((80 * sf).dp)
                            .fillMaxWidth(0.8f),
                        alignment = Alignment.CenterStart,
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.height((12 * sf).dp))
                } else {
                    // Prefers the TMDB name, then the series name, then the generic label
                    // resource; the result is uppercased.
                    val realTitle = currentTmdbTv?.name ?: series.name
                    Text(
                        text = (realTitle ?: stringResource(R.string.series_label)).uppercase(),
                        color = Color.White,
                        fontSize = (28 * sf).sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // The date part is empty when info or its "releaseDate" key is missing. The count
                // comes from seasons.size, not from the JSON.
                Text(
                    text = "${info?.get("releaseDate").safeString() ?: ""}  •  ${seasons.size} Sezon",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = (16 * sf).sp
                )
                Spacer(modifier = Modifier.height((32 * sf).dp))

                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy((8 * sf).dp)
                ) {
                    // The LazyColumn's own scope is passed in, so the helper can add its items to
                    // this list.
                    seasonListContent(
                        seasons = seasons,
                        currentSeasonNumber = currentSeasonNumber,
                        seriesInfo = seriesInfo,
                        sf = sf,
                        focusRequester = initialFocusRequester,
                        onSeasonSelect = onSeasonSelect,
                        lazyListScope = this
                    )
                }
            }

            // The gap between the two columns scales with sf, like the outer padding.
            Spacer(modifier = Modifier.width(48.dp * sf))

            // Right: episode list of the selected season (65%)
            Column(
                modifier = Modifier
                    .weight(0.65f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // When no season is selected, the heading falls back to 1.
                Text(
                    text = stringResource(R.string.seasons_count, currentSeasonNumber ?: 1),
                    color = Color.White,
                    fontSize = (24 * sf).sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height((16 * sf).dp))

                // This scope is tied to the composition and is cancelled when the screen leaves;
                // it is handed to episodeListContent with the view model.
                val coroutineScope = rememberCoroutineScope()
                LazyColumn(
                    modifier = Modifier.fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy((16 * sf).dp)
                ) {
                    // Receives the filtered episodes and the progress map collected above, so
                    // either one changing recomposes this list.
                    episodeListContent(
                        episodes = episodes,
                        sf = sf,
                        episodeProgress = episodeProgress,
                        currentTmdbSeason = currentTmdbSeason,
                        coroutineScope = coroutineScope,
                        viewModel = viewModel,
                        onPlayEpisode = onPlayEpisode,
                        currentSeasonNumber = currentSeasonNumber,
                        lazyListScope = this
                    )
                }
            }
        }

        // Floating Back Button for Non-TV Devices
        if (!isTelevision) {
            // One source is shared by focusable and clickable, so focus gained either way drives
            // the background colour.
            val backInteractionSource = remember { MutableInteractionSource() }
            val isBackFocused = backInteractionSource.collectIsFocusedAsState().value
            // Animates between PrimaryBlue when focused and 10% white when not.
            val backBg by animateColorAsState(if (isBackFocused) PrimaryBlue else Color.White.copy(alpha = 0.1f))

            // zIndex 30 keeps the button above the content Row that was drawn earlier in the same
            // Box.
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(top = 16.dp * sf, start = 24.dp * sf)
                    .zIndex(30f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The indication is null, so there is no ripple; the animated background is the
                // only visual focus cue.
                Box(
                    modifier = Modifier
                        .height((36 * sf).dp)
                        .clip(RoundedCornerShape((18 * sf).dp))
                        .background(backBg)
                        .focusable(interactionSource = backInteractionSource)
                        .clickable(interactionSource = backInteractionSource, indication = null, onClick = onBack)
                        .padding(horizontal = (12 * sf).dp),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy((6 * sf).dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon's description and the visible label share R.string.back.
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = stringResource(R.string.back),
                            modifier = Modifier.size((18 * sf).dp),
                            tint = Color.White
                        )
                        Text(
                            text = stringResource(R.string.back),
                            color = Color.White,
                            fontSize = (12 * sf).sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/** The season rows of the episodes view, one SeriesSeasonItem each; the first takes the focus. */
fun seasonListContent(
    seasons: List<Int>,
    currentSeasonNumber: Int?,
    seriesInfo: JsonObject?,
    sf: Float,
    focusRequester: FocusRequester,
    onSeasonSelect: (Int) -> Unit,
    lazyListScope: LazyListScope
) {
    lazyListScope.items(seasons.size) {
        SeriesSeasonItem(seasons, currentSeasonNumber, seriesInfo, sf, seasons, focusRequester, onSeasonSelect)(this, it)
    }
}

/**
 * The episode rows of the selected season: the title, marked once progress is saved, and the
 * overview of the same episode in TMDB's data where that data is for this season. A row plays its
 * episode through EpisodePlayAction.
 */
fun episodeListContent(
    episodes: List<JsonObject>,
    sf: Float,
    episodeProgress: Map<String, EpisodeProgress>,
    currentTmdbSeason: JsonObject?,
    coroutineScope: CoroutineScope,
    viewModel: HomeViewModel,
    onPlayEpisode: (String, String, String) -> Unit,
    currentSeasonNumber: Int?,
    lazyListScope: LazyListScope
) {
    val tmdbEpisodes = currentTmdbSeason?.takeIf { it.get("season_number").safeString() == currentSeasonNumber?.toString() }
        ?.get("episodes")?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject }
    lazyListScope.items(episodes.size) { index ->
        val episode = episodes[index]
        val epId = (episode.get("id") ?: episode.get("stream_id")).safeString()
        val title = episode.get("title").safeString() ?: stringResource(R.string.episode_num, index + 1)
        val overview = tmdbEpisodes?.firstOrNull { it.get("episode_number").safeString() == episode.get("episode_num").safeString() }
            ?.get("overview").safeString()
        val interactionSource = remember { MutableInteractionSource() }
        val isFocused by interactionSource.collectIsFocusedAsState()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape((8 * sf).dp))
                .background(if (isFocused) Color.White.copy(alpha = 0.1f) else Color.Transparent)
                .focusable(interactionSource = interactionSource)
                .clickable(interactionSource = interactionSource, indication = null,
                    onClick = EpisodePlayAction(coroutineScope, viewModel, epId, episode.get("container_extension").safeString(), onPlayEpisode, title))
                .padding(horizontal = (16 * sf).dp, vertical = (12 * sf).dp)
        ) {
            Text(if (epId in episodeProgress) "\u25B6 $title" else title, color = Color.White, fontSize = (18 * sf).sp, fontWeight = FontWeight.Bold)
            if (!overview.isNullOrBlank()) {
                Text(overview, color = Color.White.copy(alpha = 0.6f), fontSize = (14 * sf).sp, maxLines = 2)
            }
        }
    }
}

/*
 * Builds the season and episode rows of the series lists and gives the series screens one-line
 * readers and writers for their Compose state holders. The two LazyListScope extensions turn
 * parsed JSON into SeriesCategoryItem rows. They take counts and ids out of JsonObject fields and
 * send clicks back through caller lambdas. Each reader returns a State's current value, so a call
 * during composition subscribes the caller to later changes, and each setter replaces the held
 * value, which recomposes those readers. The private composable wrappers pass their arguments
 * unchanged, in order, to the panel and item composables.
 */
// The lazy-list item helpers, the state accessors and setters used by the series screens,
// and the wrappers that forward to the composables.
//
// Composables used here and declared elsewhere:
//   @Composable fun SeriesCategoryItem(name: String, count: String, isSelected: Boolean, locked: Boolean, scale: Float, requester: FocusRequester, onClick: () -> Unit)
//   EditableSeriesCategoryItem
//   SeriesCategoriesPanel
//   SeriesDetailsPanel

// Season list of the episodes view
private fun LazyListScope.seasonItems(
    seasons: List<Int>,
    selectedSeason: Int?,
    seriesInfo: JsonObject?,
    scale: Float,
    seasonFocusRequester: FocusRequester,
    onSeasonSelect: (Int) -> Unit
) {
    // Builds one row per entry in seasons, in list order. Only the row whose number equals
    // selectedSeason is marked selected, and a null selectedSeason marks none.
    items(seasons) { season ->
        val isSelected = season == selectedSeason
        // The count is the length of the JSON array stored under the season number as a string
        // inside the "episodes" object, so season 3 reads episodes["3"]. A missing series info,
        // episodes object or season key gives 0.
        val episodeCount = seriesInfo?.get("episodes")?.takeIf { it.isJsonObject }?.asJsonObject
            ?.get(season.toString())?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0
        // Remembered per row so the requester survives recomposition. The selected row instead
        // gets the caller's seasonFocusRequester, which lets the caller move focus to the current
        // season while every other row keeps its own.
        val itemRequester = remember { FocusRequester() }
        // The locked argument is always false here. The click only reports the season number,
        // and changing the selection is left to onSeasonSelect.
        SeriesCategoryItem(
            "Season $season", episodeCount.toString(), isSelected, false, scale,
            if (isSelected) seasonFocusRequester else itemRequester
        ) { onSeasonSelect(season) }
    }
}

// Episode list of the selected season
private fun LazyListScope.episodeItems(
    episodes: List<JsonObject>,
    scale: Float,
    episodeProgressMap: State<Map<String, EpisodeProgress>>,
    tmdbSeason: State<JsonObject>,
    epScope: CoroutineScope,
    viewModel: HomeViewModel,
    onPlayEpisode: (JsonObject, Int?, Long?) -> Unit,
    selectedSeason: Int?
) {
    // Rows are built in the order of episodes, with nothing filtered or sorted, and every row is
    // passed as unselected and unhovered.
    items(episodes) { episode ->
        val episodeId = episode.get("id")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        val title = episode.get("title")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        // Progress is shown only when the episode id is a key in the current progress map. Reading
        // the map through its State while the row composes means the rows update when the map
        // changes.
        val hasProgress = episodeId in episodesProgressMap(episodeProgressMap)
        val itemRequester = remember { FocusRequester() }
        // The count slot holds a marker character when progress exists and is empty otherwise.
        SeriesCategoryItem(title, if (hasProgress) "\u25B6" else "", false, false, scale, itemRequester) {
            // Playback is started inside epScope so onPlayEpisode may suspend. The season passed
            // is the selectedSeason this list was built with, and the Long argument is always null
            // from this row.
            epScope.launch { onPlayEpisode(episode, selectedSeason, null) }
        }
    }
}

/**
 * The readers below all return State.value without transforming it. Read inside a composable, they
 * cause the caller to recompose when that state changes; read elsewhere, they give the value at
 * that moment.
 */
private fun seriesScreenInt(state: State<Int>): Int = state.value

internal fun seriesScreenCategories(state: State<List<Category>>): List<Category> = state.value

private fun seriesScreenSeries(state: State<List<Series>>): List<Series> = state.value

internal fun seriesScreenString1(state: State<String>): String = state.value

private fun seriesScreenFlag1(state: State<Boolean>): Boolean = state.value

/**
 * The writers below replace the held value outright, and any composable that read the state is
 * invalidated and recomposed with the new value.
 */
internal fun setSeriesScreenString1(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Two setters with identical bodies exist for MutableState<Series>. Either one replaces the whole
 * Series object rather than individual fields.
 */
internal fun setSeriesScreenSeries1(state: MutableState<Series>, series: Series) {
    state.value = series
}

internal fun setSeriesScreenSeries2(state: MutableState<Series>, series: Series) {
    state.value = series
}

internal fun seriesScreenJson(state: State<JsonObject>): JsonObject = state.value

private fun seriesScreenString2(state: State<String>): String = state.value

/**
 * Private, so only code in this file can switch the edit sub-mode through it.
 */
private fun setSeriesScreenEditSubMode(state: MutableState<SeriesEditSubMode>, mode: SeriesEditSubMode) {
    state.value = mode
}

internal fun seriesScreenString3(state: State<String>): String = state.value

private fun seriesScreenFlag2(state: State<Boolean>): Boolean = state.value

/**
 * The key set is replaced as a whole, so a caller that adds or removes one key has to pass a newly
 * built set for readers to see the change.
 */
internal fun setSeriesScreenKeySet1(state: MutableState<Set<String>>, set: Set<String>) {
    state.value = set
}

internal fun setSeriesScreenKeySet2(state: MutableState<Set<String>>, set: Set<String>) {
    state.value = set
}

internal fun seriesScreenKeySet(state: State<Set<String>>): Set<String> = state.value

internal fun setSeriesScreenString2(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setSeriesScreenCategories(state: MutableState<List<Category>>, list: List<Category>) {
    state.value = list
}

/**
 * Writes through intValue, the primitive accessor of MutableIntState, so the Int is stored without
 * boxing.
 */
internal fun setSeriesScreenInt1(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun setSeriesScreenString3(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setSeriesScreenString4(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setSeriesScreenString5(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Same pattern as the Int setters, using longValue on MutableLongState.
 */
internal fun setSeriesScreenLong(state: MutableLongState, value: Long) {
    state.longValue = value
}

internal fun setSeriesScreenString6(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setSeriesScreenString7(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setSeriesScreenInt2(state: MutableIntState, value: Int) {
    state.intValue = value
}

internal fun setSeriesScreenDetailMode(state: MutableState<SeriesDetailMode>, mode: SeriesDetailMode) {
    state.value = mode
}

/**
 * Null is stored as is. Given to seasonItems as selectedSeason, a null marks no season row as
 * selected.
 */
internal fun setSeriesScreenSeason(state: MutableState<Int?>, season: Int?) {
    state.value = season
}

/**
 * These toolbar readers give composables the same plain value access as the readers above, for
 * Boolean and Color states.
 */
private fun seriesToolbarFlag1(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarColor1(state: State<Color>): Color = state.value

private fun seriesToolbarFlag2(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarColor2(state: State<Color>): Color = state.value

private fun seriesToolbarFlag3(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarColor3(state: State<Color>): Color = state.value

private fun seriesToolbarFlag4(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarFlag5(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarFlag6(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarFlag7(state: State<Boolean>): Boolean = state.value

private fun seriesToolbarFlag8(state: State<Boolean>): Boolean = state.value

/**
 * The panel, poster card and category readers follow the same pattern for Boolean, Color, String,
 * Float and string-map states.
 */
private fun seriesPanelFlag(state: State<Boolean>): Boolean = state.value

private fun seriesPanelColor(state: State<Color>): Color = state.value

private fun seriesPanelText(state: State<String>): String = state.value

internal fun posterCardFlag(state: State<Boolean>): Boolean = state.value

private fun posterCardFloat(state: State<Float>): Float = state.value

private fun posterCardStringMap(state: State<Map<String, String>>): Map<String, String> = state.value

private fun editableCategoryFlag(state: State<Boolean>): Boolean = state.value

internal fun categoryItemFlag(state: State<Boolean>): Boolean = state.value

/**
 * The details, main-info and episodes readers cover the JSON, TmdbTvDetail, String, Boolean and
 * Color states of those views.
 */
private fun detailsPanelJson(state: State<JsonObject>): JsonObject = state.value

internal fun detailsPanelTmdbTv(state: State<TmdbTvDetail>): TmdbTvDetail = state.value

private fun detailsPanelString(state: State<String>): String = state.value

private fun setDetailsPanelString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun mainInfoString(state: State<String>): String = state.value

private fun mainInfoTmdbTv(state: State<TmdbTvDetail>): TmdbTvDetail = state.value

internal fun setMainInfoString(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun mainInfoFlag1(state: State<Boolean>): Boolean = state.value

internal fun mainInfoFlag2(state: State<Boolean>): Boolean = state.value

internal fun mainInfoFlag3(state: State<Boolean>): Boolean = state.value

internal fun mainInfoFlag4(state: State<Boolean>): Boolean = state.value

private fun mainInfoFlag5(state: State<Boolean>): Boolean = state.value

private fun mainInfoColor(state: State<Color>): Color = state.value

private fun episodesTmdbTv(state: State<TmdbTvDetail>): TmdbTvDetail = state.value

internal fun episodesTmdbSeason(state: State<JsonObject>): JsonObject = state.value

private fun episodesString1(state: State<String>): String = state.value

/**
 * episodeItems uses this reader to test whether an episode id is a key of the progress map.
 */
internal fun episodesProgressMap(state: State<Map<String, EpisodeProgress>>): Map<String, EpisodeProgress> = state.value

private fun episodesString2(state: State<String>): String = state.value

internal fun seasonItemFlag(state: State<Boolean>): Boolean = state.value

internal fun episodeItemFlag(state: State<Boolean>): Boolean = state.value

private fun episodesFlag(state: State<Boolean>): Boolean = state.value

private fun episodesColor(state: State<Color>): Color = state.value

/**
 * Passes every argument, including isTransitioning, straight to SeriesDetailsPanel in declaration
 * order. Callers that omit onDismiss get a no-op, and isTransitioning defaults to false.
 */
@Composable
private fun seriesDetailsPanelWrapper(
    series: Series, detailMode: SeriesDetailMode,
    onModeChange: (SeriesDetailMode) -> Unit,
    initialSeason: Int?,
    onSeasonChange: (Int?) -> Unit,
    onDismiss: () -> Unit = {},
    viewModel: HomeViewModel,
    scale: Float,
    isTransitioning: Boolean = false,
    onPlay: (String, String, String) -> Unit
) {
    SeriesDetailsPanel(
        series, detailMode, onModeChange, initialSeason, onSeasonChange, onDismiss,
        viewModel, scale, isTransitioning, onPlay
    )
}

/**
 * Forwards all sixteen arguments unchanged.
 */
@Composable
private fun editableSeriesCategoryItemWrapper(
    name: String, scale: Float,
    editSubMode: SeriesEditSubMode, isHidden: Boolean,
    isProtected: Boolean, isSelected: Boolean,
    isBackground: Boolean, isMoveActive: Boolean,
    position: Int,
    onToggleHidden: () -> Unit, onToggleLocked: () -> Unit,
    onMoveUp: () -> Unit, onMoveDown: () -> Unit,
    onSelectForMove: () -> Unit, onMoveHere: () -> Unit,
    onSelectCategory: () -> Unit
) {
    EditableSeriesCategoryItem(name, scale,
        editSubMode, isHidden,
        isProtected, isSelected,
        isBackground, isMoveActive,
        position,
        onToggleHidden, onToggleLocked,
        onMoveUp, onMoveDown,
        onSelectForMove, onMoveHere,
        onSelectCategory)
}

/**
 * Most parameters default to empty collections, no-op callbacks, SeriesEditSubMode.NONE and zero,
 * so a plain browsing call needs only the first seven. The default scroll state comes from
 * rememberLazyListState, so it persists across recompositions of this call site, but a caller that
 * wants to share or restore scrolling must pass its own.
 */
@Composable
private fun seriesCategoriesPanelWrapper(
    categories: List<Category>, allSeries: List<Series>,
    selectedCategory: String?, scale: Float,
    listFocusRequester: FocusRequester, onCategoryClick: (String?) -> Unit,
    isEditMode: Boolean, editSubMode: SeriesEditSubMode = SeriesEditSubMode.NONE,
    editCategoryList: List<Category> = emptyList(),
    hiddenCategoryIds: Set<String> = emptySet(),
    lockedCategoryIds: Set<String> = emptySet(), sessionUnlockedIds: Set<String> = emptySet(),
    movingCategoryIndex: Int = 0, onToggleHidden: (String) -> Unit = {},
    onToggleLocked: (String) -> Unit = {}, onMoveUp: (Int) -> Unit = {},
    onMoveDown: (Int) -> Unit = {}, onSelectForMove: (Int) -> Unit = {},
    onMoveHere: (Int) -> Unit = {},
    scrollState: LazyListState = rememberLazyListState(),
    modifier: Modifier = Modifier
) {
    SeriesCategoriesPanel(categories, allSeries,
        selectedCategory, scale,
        listFocusRequester, onCategoryClick,
        isEditMode, editSubMode,
        editCategoryList, hiddenCategoryIds,
        lockedCategoryIds, sessionUnlockedIds,
        movingCategoryIndex, onToggleHidden,
        onToggleLocked, onMoveUp,
        onMoveDown, onSelectForMove,
        onMoveHere, scrollState, modifier)
}

/**
 * A thin pass-through with the same parameter order as SeriesCategoryItem, which the season and
 * episode rows above call directly.
 */
@Composable
private fun seriesCategoryItemWrapper(
    name: String, count: String,
    isSelected: Boolean, locked: Boolean,
    scale: Float, requester: FocusRequester,
    onClick: () -> Unit
) {
    SeriesCategoryItem(name, count, isSelected, locked, scale, requester, onClick)
}
