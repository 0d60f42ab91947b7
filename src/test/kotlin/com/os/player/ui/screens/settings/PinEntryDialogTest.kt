/*
 * Tests the parental PIN dialog, shown alone in a bare ComponentActivity under an empty Compose
 * rule. The last argument is the PIN the dialog checks against. The success lambda counts its
 * calls, so the test can tell a refused PIN from an accepted one. It types into the only editable
 * field and confirms with "PIN ile Gir". The @After step clears the content and waits for Compose
 * to go idle.
 */
package com.os.player.ui.screens.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinEntryDialogTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /** The dialog leaves the screen and Compose's dispatcher goes idle: else it stalls the next test's app. */
    @After
    fun close() {
        activity.setContent { }
        rule.waitForIdle()
    }

    @Test
    fun wrongPinIsRefusedAndTheRightOneAccepted() {
        // Counts success calls: 0 after the wrong PIN and exactly 1 after the right one.
        var successes = 0
        activity.setContent {
            PinEntryDialog(1.0f, { successes++ }, {}, "1234")
        }
        rule.onNode(hasSetTextAction()).performTextInput("0000")
        rule.onNodeWithText("PIN ile Gir").performClick()
        // A refused PIN shows the retry message and does not call the success lambda.
        rule.onNodeWithText("Hatalı PIN, tekrar deneyin").assertExists()
        assertEquals(0, successes)

        rule.onNode(hasSetTextAction()).performTextInput("1234")
        rule.onNodeWithText("PIN ile Gir").performClick()
        assertEquals(1, successes)
    }
}
