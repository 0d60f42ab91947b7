/*
 * After a three-second wait, turns a playback error into a localized message and stores it in the
 * given state.
 */
package com.os.player.ui.screens.live_tv

import androidx.media3.common.PlaybackException
import com.os.player.R

internal suspend fun showPlaybackErrorMessage(
    error: PlaybackException,
    context: android.content.Context,
    errorMessageState: androidx.compose.runtime.MutableState<String?>,
) {
    kotlinx.coroutines.delay(3000)
    // Three error codes map to specific strings; any other code falls back to a generic message
    // that includes the error's code name.
    val errorMessage = when (error.errorCode) {
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED ->
            context.getString(R.string.playback_error_no_internet)

        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS ->
            context.getString(R.string.playback_error_not_found)

        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ->
            context.getString(R.string.playback_error_timeout)

        else ->
            context.getString(R.string.playback_error_generic, error.errorCodeName)
    }
    errorMessageState.value = errorMessage
}
