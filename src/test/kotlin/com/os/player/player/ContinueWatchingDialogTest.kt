/*
 * Composes ContinueWatchingDialog in a Robolectric ComponentActivity with callbacks that append
 * their own name to chosen. It then clicks two buttons and checks that just those two fired, in
 * click order.
 */
package com.os.player.player

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContinueWatchingDialogTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun resumesAtTheSavedPositionOrStartsOver() {
        val chosen = mutableListOf<String>()
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            ContinueWatchingDialog("Film", 3_725_000L, { chosen += "continue" }, { chosen += "start over" }, { chosen += "dismiss" })
        }
        // 3_725_000 ms is 3725 s, which the button shows as 1:02:05.
        rule.onNodeWithText("Kaldığın Yerden Devam Et (1:02:05)").performClick()
        rule.onNodeWithText("Baştan Başlat").performClick()
        assertEquals(listOf("continue", "start over"), chosen)
    }
}
