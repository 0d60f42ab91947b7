/*
 * Invokes the given composable content directly, adding no layout of its own.
 */
package com.os.player.ui.screens.series

import androidx.compose.runtime.Composable

@Composable
internal fun EpisodePlayerContentWrapper(
    episodePlayerContent: @Composable () -> Unit
) {
    episodePlayerContent()
}
