/*
 * Shows the add-account card in the grid, and a click navigates to the plain "login" route through
 * a lambda remembered per onNavigate.
 */
package com.os.player.ui.screens.accounts

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun LazyGridItemScope.AddAccountItem(
    scalingFactor: Float,
    onNavigate: (String) -> Unit
) {
    AddAccountCard(
        scalingFactor = scalingFactor,
        onClick = remember(onNavigate) { { onNavigate("login") } }
    )
}
