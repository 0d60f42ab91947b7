/*
 * Shows the resume-or-restart prompt for the clicked movie and turns the user's choice into
 * playback state. The class holds shared Compose state handles, and invoking it reads the movie's
 * saved position and wires up three callbacks. Continue and start over both move the pending URL
 * into the playback URL and close the dialog; they differ only in start position. Dismiss drops
 * both URLs instead.
 */
package com.os.player.ui.screens.movies

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.os.player.data.models.Movie
import com.os.player.player.ContinueWatchingDialog

internal class MoviesScreenContinueDialog(
    private val continueTitle: String,
    private val clickedMovie: MutableState<Movie?>,
    private val vodStartPosition: MutableLongState,
    private val pendingPlaybackUrl: MutableState<String?>,
    private val vodPlaybackUrl: MutableState<String?>,
    private val showContinueDialog: MutableState<Boolean>,
    private val skipDetailsPanel: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // A null movie or a null lastPosition gives 0L, so continuing then behaves like
            // starting over.
            val savedPosition = clickedMovie.value?.lastPosition ?: 0L
            ContinueWatchingDialog(
                            title = continueTitle,
                            savedPosition = savedPosition,
                            onContinueWatching = remember(savedPosition) {
                                {
                                    // The lambda is remembered keyed on savedPosition so that a
                                    // changed position replaces the captured value. The other two
                                    // callbacks capture only state holders and need no key.
                                    vodStartPosition.longValue = savedPosition
                                    // The pending URL must be copied before it is cleared on the
                                    // next line; swapping the two would start playback with null.
                                    vodPlaybackUrl.value = pendingPlaybackUrl.value
                                    pendingPlaybackUrl.value = null
                                    showContinueDialog.value = false
                                }
                            },
                            onStartOver = remember {
                                {
                                    // Same steps as continue, except playback starts from position
                                    // 0.
                                    vodStartPosition.longValue = 0L
                                    vodPlaybackUrl.value = pendingPlaybackUrl.value
                                    pendingPlaybackUrl.value = null
                                    showContinueDialog.value = false
                                }
                            },
                            onDismiss = remember {
                                {
                                    showContinueDialog.value = false
                                    pendingPlaybackUrl.value = null
                                    vodPlaybackUrl.value = null
                                    // In skip-details mode, dismissing also clears the selected
                                    // movie and resets the flag, so no movie stays selected once
                                    // the prompt is gone.
                                    if (skipDetailsPanel.value) {
                                        clickedMovie.value = null
                                        skipDetailsPanel.value = false
                                    }
                                }
                            }
                    )
        }

    }

}
