/*
 * Draws one season row in a lazy season list. The row takes its season number from items, reads
 * that season's episode count from the seriesInfo JSON, and reports a click through
 * onSeasonSelect. A single interaction source feeds both focus and click handling, so the focused
 * state can tint the row. The row whose season equals the first entry of seasons carries
 * seasonFocusRequester, which lets a caller move focus to it. Every size is multiplied by
 * scalingFactor.
 */
package com.os.player.ui.screens.series

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import com.os.player.R

/**
 * items(count) callback — maps the item index to a season entry.
 */
internal class SeriesSeasonItem(
    private val items: List<Int>,
    private val selectedSeason: Int?,
    private val seriesInfo: JsonObject?,
    private val scalingFactor: Float,
    private val seasons: List<Int>,
    private val seasonFocusRequester: FocusRequester,
    private val onSeasonSelect: (Int) -> Unit
) {
    /**
     * Runs once per visible index; the scope argument is not read.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, position: Int) {
        // position must be a valid index into items; the value there is the season number shown and
        // passed to onSeasonSelect.
        val season = items[position]
        // remember keeps one source per row across recompositions, so the focus state is not reset
        // on each redraw.
        val interactionSource = remember { MutableInteractionSource() }
        val isFocused by interactionSource.collectIsFocusedAsState()
        // A null selectedSeason matches no row, so nothing is highlighted.
        val isSelected = selectedSeason == season

        // Selection is checked before focus, so a selected row that also has focus stays
        // PrimaryBlue.
        val bg = when {
            isSelected -> PrimaryBlue
            isFocused -> Color.White.copy(alpha = 0.1f)
            else -> Color.Transparent
        }
        val textColor = if (isSelected) Color.White else Color.White.copy(alpha = 0.7f)

        // Only read the season's episode list when "episodes" is a JSON object
        val episodeCount = seriesInfo?.get("episodes")
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?.get(season.toString())?.takeIf { it.isJsonArray }?.asJsonArray?.size() ?: 0

        // With episodes {"2": [a, b, c]}, season 2 shows 3 episodes; a missing key, a non-array
        // value or a null seriesInfo shows 0. clip comes before background so the fill is rounded,
        // and padding comes last so it sits inside the clickable, tinted area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape((8 * scalingFactor).dp))
                .background(bg)
                .then(if (season == seasons.firstOrNull()) Modifier.focusRequester(seasonFocusRequester) else Modifier)
                .focusable(interactionSource = interactionSource)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) { onSeasonSelect(season) }
                .padding(horizontal = (16 * scalingFactor).dp, vertical = (12 * scalingFactor).dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.seasons_count, season),
                color = textColor,
                fontSize = (18 * scalingFactor).sp,
                fontWeight = FontWeight.Bold
            )
            // copy sets alpha to 0.6 outright rather than scaling it, so selected and unselected
            // rows show this count at the same opacity.
            Text(
                text = stringResource(R.string.episodes_count, episodeCount),
                color = textColor.copy(alpha = 0.6f),
                fontSize = (14 * scalingFactor).sp
            )
        }
    }
}
