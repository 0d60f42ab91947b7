/*
 * Shows a long toast when the flag is set, then clears the flag so one request produces only one
 * toast.
 */
package com.os.player.ui.screens.movies

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

fun showLockErrorToast(context: Context, showLockErrorToastState: MutableState<Boolean>) {
    if (showLockErrorToastState.value) {
        Toast.makeText(
            context,
            "Ebeveyn Kontrolü menüsünden şifre belirlemelisiniz.",
            Toast.LENGTH_LONG
        ).show()
        showLockErrorToastState.value = false
    }
}
