/*
 * Shows a long toast telling the user to set a password in the parental control menu, once for
 * each time the flag is raised.
 */
package com.os.player.ui.screens.series

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun showLockErrorToastIfNeeded(context: Context, showLockErrorToast: MutableState<Boolean>) {
    if (showLockErrorToast.value) {
        Toast.makeText(
            context,
            "Ebeveyn Kontrolü menüsünden şifre belirlemelisiniz.",
            Toast.LENGTH_LONG
        ).show()
        // Clearing the flag after showing the toast stops it from repeating on the next call.
        showLockErrorToast.value = false
    }
}
