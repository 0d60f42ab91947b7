/*
 * Renders a two-button AlertDialog whose confirm button opens a YouTube watch link for videoKey;
 * the cancel button, an outside tap and Back all call onDismiss.
 */
package com.os.player.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * A trailer whose publisher forbids embedded playback: offers to watch it on YouTube (the app, or
 * the site) instead. The texts are YouTubePlayerDialogTexts'.
 */
@Composable
fun YouTubePlayerDialog(videoKey: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Confirm calls onDismiss after trying the intent, whether or not the start worked.
    // runCatching swallows the exception thrown when nothing can open the link, and
    // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$videoKey"))
                    runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    onDismiss()
                },
                content = YouTubePlayerDialogTexts.watchButtonText
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = YouTubePlayerDialogTexts.cancelButtonText) },
        title = YouTubePlayerDialogTexts.titleText,
        text = YouTubePlayerDialogTexts.messageText
    )
}
