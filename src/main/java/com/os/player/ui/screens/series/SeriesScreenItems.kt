/*
 * Thin extension accessors over Compose state holders: each getter returns the current value and
 * each setter assigns a new one through the state object, so Compose can observe the reads and
 * writes.
 */
package com.os.player.ui.screens.series

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.os.player.R
import com.os.player.data.models.Category
import com.os.player.data.models.Series
import com.os.player.ui.viewmodel.HomeViewModel

// Accessors for the remembered state values of the series screen. Each one reads or writes
// a single value (flag, text, series, selection or number) held in a compose state object.
internal fun MutableState<Boolean>.flag7() = value

/**
 * The parameter shadows the property, so the explicit this is what makes the assignment reach the
 * state rather than the argument.
 */
internal fun MutableState<Boolean>.flag8(value: Boolean) { this.value = value }

internal fun MutableState<String>.text10() = value

/**
 * The stored type is nullable, so callers get null when no series is held.
 */
internal fun MutableState<Series?>.series13() = value

internal fun MutableState<Series?>.series16() = value

private fun MutableState<Boolean>.flag19() = value

private fun MutableState<Boolean>.flag20(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.flag22() = value

private fun MutableState<Boolean>.flag23(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.flag32() = value

private fun MutableState<Boolean>.flag33(value: Boolean) { this.value = value }

internal fun MutableState<SeriesEditSubMode>.subMode35() = value

private fun MutableState<Boolean>.flag38() = value

private fun MutableState<Boolean>.flag39(value: Boolean) { this.value = value }

/**
 * The value is a read-only Set, so any change has to assign a whole new set.
 */
internal fun MutableState<Set<String>>.ids44() = value

internal fun MutableState<Set<String>>.ids47() = value

private fun MutableState<String>.name51() = value

internal fun MutableState<List<Category>>.categories54() = value

/**
 * MutableIntState exposes intValue, which reads the number without boxing it as an Int.
 */
internal fun MutableIntState.intValue57() = intValue

internal fun MutableState<Boolean>.flag60() = value

internal fun MutableState<Boolean>.flag61(value: Boolean) { this.value = value }

private fun MutableState<String>.text63() = value

internal fun MutableState<String>.text78() = value

internal fun MutableState<String>.text81() = value

/**
 * MutableLongState reads through longValue, which likewise avoids boxing.
 */
internal fun MutableLongState.longValue84() = longValue

internal fun MutableState<Boolean>.flag87() = value

internal fun MutableState<Boolean>.flag88(value: Boolean) { this.value = value }

internal fun MutableState<String>.text90() = value

internal fun MutableState<String>.text93() = value

internal fun MutableIntState.intValue96() = intValue

internal fun MutableState<Boolean>.flag99() = value

internal fun MutableState<Boolean>.flag100(value: Boolean) { this.value = value }

internal fun MutableState<SeriesDetailMode>.detailMode102() = value

/**
 * Null means no number is stored, and callers have to handle that case.
 */
internal fun MutableState<Int?>.number105() = value

/*
 * Draws one series poster card for a grid driven by directional keys: a poster image that scales
 * up when focused, with an optional border and a two-line title below it. The card owns its own
 * interaction source, so focus, click and key handling all read one shared focused state. It
 * reports every focus change to the parent and asks the view model to resolve a clean title.
 * Resolved titles come back through a collected state map, and the card recomposes when they
 * arrive. The left key on the edge column and the confirm keys are handed to parent callbacks.
 */
/**
 * When focusDisabled is true the card gets neither focusable nor clickable, and its key handler
 * returns false for every event, so the card only displays and never takes input.
 */
@Composable
fun SeriesPosterCard(
    series: Series,
    viewModel: HomeViewModel,
    index: Int,
    selected: Boolean,
    isLeftEdge: Boolean,
    focusDisabled: Boolean = false,
    modifier: Modifier = Modifier,
    onFocusChange: (Boolean) -> Unit,
    onLeftEdgeClick: () -> Unit,
    onClick: () -> Unit
) {
    // The same source is passed to focusable and to clickable, so collectIsFocusedAsState sees the
    // focus that focusable emits; remember keeps it across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    // Tell parent when this card gains/loses focus
    LaunchedEffect(isFocused) {
        // The effect also runs on first composition with false, so the parent hears the initial
        // unfocused state before any change.
        onFocusChange(isFocused)
    }
    
    // Smooth scale animation for focus
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.05f else 1.0f
    )

    // White border when focused or selected, none otherwise
    val borderColor = if (isFocused || selected) Color.White else Color.Transparent
    // A zero width with a transparent colour draws no outline, so plain cards show no border at
    // all.
    val borderWidth = if (isFocused || selected) 3.dp else 0.dp

    // Get clean display name - reactive to state changes
    val resolvedNames by viewModel.resolvedCleanNames.collectAsState()
    // The title is picked in order: the resolved map entry keyed by series.name, then
    // getCleanName, then the raw name, then an empty string. Before resolution finishes, the
    // getCleanName result shows; once the map gains the entry, the collected state recomposes the
    // card and the title switches.
    val displayName = (resolvedNames[series.name] ?: viewModel.getCleanName(series.name) ?: series.name ?: "")
    
    // Request name resolution when this card is shown
    LaunchedEffect(series.name) {
        // The key is series.name, so the request is sent again only when the name changes, not on
        // every recomposition.
        fetchSeriesCleanName(viewModel, series)
    }
    
    
    val configuration = LocalConfiguration.current
    val uiMode = configuration.uiMode
    // Background: gradient normally, solid colour when focused or selected
    val tvBgModifier = if (isFocused || selected) {
        // This modifier is applied after the clip, so both the solid fill and the gradient follow
        // the 8.dp rounded corners.
        Modifier.background(Color(0xFF1E2A3A))
    } else {
        Modifier.background(
            Brush.verticalGradient(
                colors = listOf(
                    Color(0xFF16213E),
                    Color(0xFF0F1923),
                    Color(0xFF0A0A0F)
                )
            )
        )
    }

    // Scale comes before padding, so the whole card, padding included, grows by 5 percent around
    // its centre when focused.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .scale(scale)
            .then(if (!focusDisabled) Modifier.focusable(interactionSource = interactionSource) else Modifier)
            .then(if (!focusDisabled) Modifier.clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ) else Modifier)
            .padding(4.dp)
            .onKeyEvent { event ->
                // Left on the first column hands focus back to the side menu
                if (focusDisabled || event.type != KeyEventType.KeyDown) {
                    // Only KeyDown events are handled; if key-up events were also handled, one
                    // press would call the callbacks twice.
                    false
                } else when (event.key) {
                    // Left is consumed only on the edge column. Elsewhere it returns false, so
                    // normal focus search moves to the neighbouring card.
                    Key.DirectionLeft -> if (isLeftEdge) {
                        onLeftEdgeClick()
                        true
                    } else {
                        false
                    }
                    // Center and Enter call onClick directly and consume the event.
                    Key.DirectionCenter, Key.Enter -> {
                        onClick()
                        true
                    }
                    else -> false
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Poster image
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .then(tvBgModifier)
                .border(
                    width = borderWidth,
                    color = borderColor,
                    shape = RoundedCornerShape(8.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // A null or blank cover loads the placeholder drawable as the data itself, and the
            // placeholder and error painters cover loading and failed URLs, so the poster area
            // shows the placeholder in those cases too.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(if (series.cover.isNullOrBlank()) R.drawable.poster_placeholder else series.cover)
                    .crossfade(true)
                    .build(),
                contentDescription = series.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
                placeholder = painterResource(id = R.drawable.poster_placeholder),
                error = painterResource(id = R.drawable.poster_placeholder)
            )

        }

        // Title below poster
        Spacer(modifier = Modifier.height(4.dp))
        // The minimum height of 32.dp leaves room for two 14.sp lines, so cards with one-line and
        // two-line titles keep the same height.
        Text(
            text = displayName,
            color = Color.White,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.heightIn(min = 32.dp)
        )
    }
}

/*
 * Draws one editable category row for a series list, where the SeriesEditSubMode argument decides
 * what a tap on the row does and which checkbox, lock, colour and arrow elements appear. All state
 * comes in as parameters except focus, which a remembered interaction source supplies to both the
 * row's clickable and the highlight logic. A row tap calls exactly one callback, picked by mode.
 * Every dimension and the font size are multiplied by scale, so the whole row grows or shrinks
 * together.
 */
/**
 * Default border colour when the row is neither focused nor isBackground.
 */
private val BorderWhite5 = Color.White.copy(alpha = 0.05f)

@Composable
internal fun EditableSeriesCategoryItem(
    title: String,
    scale: Float,
    mode: SeriesEditSubMode,
    isHidden: Boolean,
    isProtected: Boolean = false,
    isSelected: Boolean,
    isBackground: Boolean,
    isMoveActive: Boolean,
    editedIndex: Int,
    onHide: () -> Unit,
    onToggleProtected: () -> Unit = {},
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onStartMove: () -> Unit,
    onEndMove: () -> Unit,
    onClick: () -> Unit
) {
    // Passing this same source to clickable lets the row read its own focus state.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isActiveHighlight = isSelected || isFocused

    // The first matching branch wins, so isBackground hides both the red hidden tint and the focus
    // colour; with isBackground and isFocused both true the background is blue at 0.25 alpha, yet
    // the border stays white and 2dp because the border check tests isFocused first.
    val itemBackground = when {
        isBackground -> Modifier.background(PrimaryBlue.copy(alpha = 0.25f))
        isHidden && mode == SeriesEditSubMode.HIDE_CATEGORY -> Modifier.background(Color.Red.copy(alpha = 0.15f))
        isFocused -> Modifier.background(Color(0xFF2A3D5C))
        isActiveHighlight -> Modifier.background(Color(0xFF1E2A3A))
        else -> Modifier.background(
            Brush.verticalGradient(listOf(Color(0xFF16213E), Color(0xFF0F1923), Color(0xFF0A0A0F)))
        )
    }

    // The strip is always drawn; it is only made invisible when the row is neither selected nor
    // focused.
    val indicatorColor = if (isActiveHighlight) PrimaryBlue else Color.Transparent

    // The row's click action depends on the current edit sub-mode
    val onItemClick = when (mode) {
        SeriesEditSubMode.HIDE_CATEGORY -> onHide
        SeriesEditSubMode.LOCK_CATEGORY -> onToggleProtected
        // The row tap starts a move while isMoveActive is false and ends it while true, so the
        // caller must flip isMoveActive between taps for the second tap to reach onEndMove.
        SeriesEditSubMode.MOVE_CATEGORY -> if (isMoveActive) onEndMove else onStartMove
        else -> onClick
    }

    Row(
        Modifier
            .fillMaxWidth()
            .then(itemBackground)
            .border(
                width = if (isFocused) 2.dp else 1.dp,
                color = when {
                    isFocused -> Color.White
                    isBackground -> PrimaryBlue.copy(alpha = 0.5f)
                    else -> BorderWhite5
                }
            )
            .then(
                Modifier.drawBehind {
                    // A left-edge bar spanning the full row height, 3dp times scale wide; at scale
                    // 1.5 that is 4.5dp.
                    drawRect(
                        color = indicatorColor,
                        size = Size(3.dp.toPx() * scale, size.height)
                    )
                }
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onItemClick
            )
            .padding(12.dp * scale),
        Arrangement.SpaceBetween,
        Alignment.CenterVertically
    ) {
        // The checkbox appears only in hide mode, checked and red when the category is hidden.
        if (mode == SeriesEditSubMode.HIDE_CATEGORY) {
            Icon(
                if (isHidden) Icons.Default.CheckBox else Icons.Default.CheckBoxOutlineBlank,
                null,
                modifier = Modifier.size(16.dp * scale),
                tint = if (isHidden) Color.Red else Color.White.copy(alpha = 0.5f)
            )
            Spacer(Modifier.width(8.dp * scale))
        }

        // Protected rows show a lock in every mode, not just lock mode, so outside lock mode this
        // icon is always the closed lock.
        if (mode == SeriesEditSubMode.LOCK_CATEGORY || isProtected) {
            Icon(
                imageVector = if (isProtected) Icons.Default.Lock else Icons.Default.LockOpen,
                contentDescription = null,
                modifier = Modifier.size(16.dp * scale),
                tint = if (isProtected) Color(0xFFF39C12) else Color.White.copy(alpha = 0.5f)
            )
            Spacer(Modifier.width(8.dp * scale))
        }

        // Weight 1 lets the title take the leftover width, pushing the move buttons to the right
        // edge and ellipsizing long titles; font size is 14 times scale, so 16.8sp at scale 1.2.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = when {
                // The grey and orange title colours apply only in their own sub-modes; in other
                // modes the title stays white.
                isHidden && mode == SeriesEditSubMode.HIDE_CATEGORY -> Color.Gray
                isProtected && mode == SeriesEditSubMode.LOCK_CATEGORY -> Color(0xFFF39C12).copy(alpha = 0.8f)
                else -> Color.White
            },
            fontSize = (14 * scale).sp,
            fontWeight = if (isActiveHighlight) FontWeight.Medium else FontWeight.Light,
            letterSpacing = 1.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // The arrow buttons have their own clickables, so tapping one calls onMoveUp or onMoveDown
        // instead of the row's start or end move action.
        if (mode == SeriesEditSubMode.MOVE_CATEGORY) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp * scale), verticalAlignment = Alignment.Top) {
                Box(
                    modifier = Modifier
                        .size(24.dp * scale)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.1f))
                        .clickable(onClick = onMoveUp),
                    contentAlignment = Alignment.Center
                ) {
                    // The arrow tint turns to the accent blue while the row is isBackground.
                    Icon(
                        Icons.Default.ArrowUpward, 
                        stringResource(R.string.up), 
                        modifier = Modifier.size(14.dp * scale),
                        tint = if (isBackground) PrimaryBlue else Color.White.copy(alpha = 0.7f)
                    )
                }
                Box(
                    modifier = Modifier
                        .size(24.dp * scale)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.1f))
                        .clickable(onClick = onMoveDown),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.ArrowDownward, 
                        stringResource(R.string.down), 
                        modifier = Modifier.size(14.dp * scale),
                        tint = if (isBackground) PrimaryBlue else Color.White.copy(alpha = 0.7f)
                    )
                }
            }
        }
    }
}

/*
 * Draws one row of the series category list, with a background, border, left accent bar and font
 * weight that depend on focus and selection, an optional lock icon, a name tinted when locked and
 * the count at the end. Focus resting a second on a row that is neither selected nor locked fires
 * its click callback, so the selection follows the focus, and `scale` multiplies every size in the
 * row.
 */
@Composable
fun SeriesCategoryItem(
    name: String,
    count: String,
    selected: Boolean,
    locked: Boolean = false,
    scale: Float = 1f,
    requester: FocusRequester? = null,
    onClick: () -> Unit
) {
    // One interaction source is shared by `clickable` and the focus-state collector, so the focus
    // that `clickable` reports is the same state that drives styling and auto-selection.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocusedState = interactionSource.collectIsFocusedAsState()
    val isFocused by isFocusedState
    val highlighted = selected || isFocused

    // This runs again each time focus changes, and it fires `onClick` only after focus rested on a
    // row not yet selected, so it is not called twice for an already-selected row. A locked row
    // opens only on a click, which asks for its PIN.
    LaunchedEffect(isFocused) {
        seriesCategoryItemAutoClick(selected || locked, onClick, isFocusedState)
    }

    val accentColor = if (highlighted) Color.White else Color.Transparent

    // Focus takes precedence over selection: a row that is both focused and selected gets the
    // brighter focused fill, and only rows that are neither get the gradient.
    val backgroundModifier = when {
        isFocused -> Modifier.background(Color(0xFF2A3D5C))
        highlighted -> Modifier.background(Color(0xFF1E2A3A))
        else -> Modifier.background(
            Brush.verticalGradient(
                listOf(Color(0xFF16213E), Color(0xFF0F1923), Color(0xFF0A0A0F))
            )
        )
    }

    val baseModifier = Modifier
        .fillMaxWidth()
        .then(backgroundModifier)
        .border(
            (if (isFocused) 2 else 1).dp,
            if (isFocused) Color.White else BorderWhite5
        )
        // Accent bar along the left edge
        .drawBehind {
            // The stroke is centred on x = 0, and its width grows with `scale`, so scale 1.5 gives
            // 6dp.
            drawLine(
                color = accentColor,
                start = Offset(0f, 0f),
                end = Offset(0f, size.height),
                strokeWidth = (4 * scale).dp.toPx()
            )
        }

    // `focusRequester` is placed before `clickable` so that it attaches to the focus target that
    // `clickable` creates, and the padding comes after so that the padded area stays clickable.
    Row(
        modifier = (if (requester != null) baseModifier.focusRequester(requester) else baseModifier)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding((12 * scale).dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (locked) {
            // `size` includes the end padding, so at scale 1 the glyph draws in about 8dp of a
            // 16dp box.
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier
                    .size((16 * scale).dp)
                    .padding(end = (8 * scale).dp),
                tint = Color(0xFFF39C12).copy(alpha = 0.8f)
            )
        }
        // `weight(1f)` gives the name all the width left over after the icon, and long names end
        // with an ellipsis on one line.
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            color = if (locked) Color(0xFFF39C12).copy(alpha = 0.8f) else Color.White,
            fontSize = (14 * scale).sp,
            fontWeight = if (highlighted) FontWeight.Medium else FontWeight.Light,
            letterSpacing = 1.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Text(text = count, color = Color.White.copy(alpha = 0.5f), fontSize = (12 * scale).sp)
    }
}
