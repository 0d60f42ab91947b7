/*
 * Dialog offering to resume at a saved position or to start over. The resume row takes focus when
 * the dialog shows, so OK resumes by default. Each row only calls its callback, and a dismiss
 * request calls onDismiss; the dialog stays up for as long as the caller composes it.
 */
package com.os.player.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.os.player.R

/** Asks whether to resume [title] at [savedPosition] or to start it over. */
@Composable
fun ContinueWatchingDialog(
    title: String,
    savedPosition: Long,
    onContinueWatching: () -> Unit,
    onStartOver: () -> Unit,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        // Remembered inside the dialog's content, so the requester belongs to the dialog window it
        // focuses.
        val continueFR = remember { FocusRequester() }
        // The LaunchedEffect runs after the content is first composed. runCatching ignores the
        // exception requestFocus throws if the requester is not attached yet.
        LaunchedEffect(Unit) { runCatching { continueFR.requestFocus() } }
        Column(
            modifier = Modifier
                .width(420.dp)
                .background(Color(0xFF16213E), RoundedCornerShape(20.dp))
                .padding(24.dp)
        ) {
            Text(stringResource(R.string.continue_watching), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(title, color = Color.White.copy(alpha = 0.8f), fontSize = 15.sp, maxLines = 2, modifier = Modifier.padding(top = 4.dp, bottom = 16.dp))
            // SettingsOptionItem takes no modifier, so the requester sits on this Box.
            // requestFocus then moves focus to the focusable row inside it.
            Box(modifier = Modifier.focusRequester(continueFR)) {
                // The saved position is shown through formatTime, so 75000 ms reads 01:15. The
                // false argument leaves the row unselected, so the row requests no focus of its
                // own.
                SettingsOptionItem(
                    "${stringResource(R.string.player_resume_position)} (${formatTime(savedPosition)})",
                    false,
                    onContinueWatching
                )
            }
            // The start-over row is not selected either, so it gets focus only when the user moves
            // to it.
            SettingsOptionItem(stringResource(R.string.player_start_over), false, onStartOver)
        }
    }
}
