/*
 * Builds the sort dialog body: a fixed list of five sort orders with labels, narrowed to the
 * allowed ones and drawn as clickable rows. Each row tracks its own focus through an interaction
 * source and animates its background, with focus taking priority over the current selection.
 * Choosing a row only reports the order to onSortSelected; the caller holds the current sort and
 * decides what happens next.
 */
package com.os.player.ui.screens.movies

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.os.player.R
import com.os.player.ui.viewmodel.VodsSortOrder

@Composable
fun SortDialogContent(
    allowedOrders: List<VodsSortOrder>?,
    currentSort: VodsSortOrder,
    onSortSelected: (VodsSortOrder) -> Unit
) {
    // Fixed 320 dp width with a rounded gradient background and a faint border; clip and border
    // use the same 20 dp corner shape so their edges line up.
    Box(
        modifier = Modifier
            .width(320.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF16213E),
                        Color(0xFF0F1923),
                        Color(0xFF0A0A0F)
                    )
                )
            )
            .border(1.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(20.dp))
            .padding(20.dp)
    ) {
        Column {
            Text(
                text = stringResource(id = R.string.sort_type),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 20.dp)
            )

            // The order of this list sets the order of the rows on screen, and filtering keeps
            // that order.
            val options = listOf(
                VodsSortOrder.DEFAULT to stringResource(id = R.string.default_sort),
                VodsSortOrder.RECENT to stringResource(id = R.string.last_added),
                VodsSortOrder.RATING to stringResource(id = R.string.rating),
                VodsSortOrder.NAME_AZ to stringResource(id = R.string.az),
                VodsSortOrder.NAME_ZA to stringResource(id = R.string.za)
            )

            // A null list means every sort order is allowed
            val filteredOptions = if (allowedOrders != null) {
                // An empty allowed list leaves no rows, only the title.
                options.filter { allowedOrders.contains(it.first) }
            } else {
                options
            }

            filteredOptions.forEach { (order, label) ->
                val isSelected = currentSort == order
                // Each row gets its own interaction source, remembered by its position in the
                // loop, so focus state is kept per row.
                val interactionSource = remember { MutableInteractionSource() }
                val isFocused by interactionSource.collectIsFocusedAsState()

                val bgColor by animateColorAsState(
                    targetValue = when {
                        // Focus wins over selection, so the selected row shows the blue tint only
                        // while focus is on another row.
                        isFocused -> Color(0xFF1E2A3A)
                        isSelected -> PrimaryBlue.copy(alpha = 0.3f)
                        else -> Color.Transparent
                    }, label = "bgColor"
                )

                // Passing the same interaction source to Surface is what feeds its focus events
                // back into isFocused.
                Surface(
                    onClick = { onSortSelected(order) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = bgColor,
                    interactionSource = interactionSource
                ) {
                    // The row content receives the order, the selection flag and the resolved
                    // label.
                    SortDialogItemContent(order, isSelected, label)
                }
            }
        }
    }
}
