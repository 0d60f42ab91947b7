/*
 * Lets the user pick a VodsSortOrder in a dialog and renders one row per order. SortDialog only
 * wraps SortDialogContent, passing the current order and forwarding the selection straight to
 * onSortChange. SortDialogItemContent draws a single row: an icon chosen from the order, a label
 * supplied by the caller, and a trailing check when the row is selected.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.filled.SortByAlpha
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.os.player.ui.viewmodel.VodsSortOrder

/** Picks a sort order; the choice goes to [onSortChange], which closes the dialog. */
@Composable
fun SortDialog(sortOrder: VodsSortOrder, onSortChange: (VodsSortOrder) -> Unit, onDismiss: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        // onDismiss is used only for an outside or back dismissal. A picked order goes through
        // onSortSelected unchanged.
        SortDialogContent(allowedOrders = null, currentSort = sortOrder, onSortSelected = onSortChange)
    }
}

/** One row of the sort dialog: the order's icon, its label, a check when selected. */
@Composable
fun SortDialogItemContent(order: VodsSortOrder, isSelected: Boolean, label: String) {
    // One colour drives the icon, the label and the check, so the whole row switches appearance
    // together.
    val color = if (isSelected) Color(0xFF8FB3E8) else Color.White
    // The when is exhaustive with no else branch, so adding a VodsSortOrder constant fails to
    // compile until it is given an icon. NAME_AZ and NAME_ZA share one icon, and only the label
    // tells them apart.
    val icon = when (order) {
        VodsSortOrder.DEFAULT -> Icons.AutoMirrored.Filled.Sort
        VodsSortOrder.RECENT -> Icons.Default.NewReleases
        VodsSortOrder.RATING -> Icons.Default.Star
        VodsSortOrder.NAME_AZ, VodsSortOrder.NAME_ZA -> Icons.Default.SortByAlpha
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(20.dp))
        Text(
            label,
            color = color,
            fontSize = 16.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier.padding(start = 12.dp).weight(1f)
        )
        // The check appears only on the selected row. Like the leading icon, it has no content
        // description, so only the label is exposed to accessibility.
        if (isSelected) Icon(Icons.Default.Check, contentDescription = null, tint = color)
    }
}
