package com.os.player.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * A trailer whose publisher forbids embedded playback: offers to watch it on YouTube (the app, or
 * the site) instead. The texts are ComposableSingletons.YouTubePlayerDialogKt's.
 */
@Composable
fun YouTubePlayerDialog(videoKey: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$videoKey"))
                    runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    onDismiss()
                },
                content = ComposableSingletons.YouTubePlayerDialogKt.lambda_1
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletons.YouTubePlayerDialogKt.lambda_2) },
        title = ComposableSingletons.YouTubePlayerDialogKt.lambda_3,
        text = ComposableSingletons.YouTubePlayerDialogKt.lambda_4
    )
}
