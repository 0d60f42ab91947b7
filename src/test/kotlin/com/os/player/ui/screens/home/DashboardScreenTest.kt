package com.os.player.ui.screens.home

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import com.os.player.LaunchedAppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardScreenTest : LaunchedAppTest() {
    private fun launchToDashboard() = launch().also {
        closeUpdatePopup()
        assertEquals("dashboard", route)
    }

    @Test
    fun opensEachSectionAndFocusesItsCardOnReturn() {
        logIn()
        launchToDashboard()
        awaitText("Ahmet")
        // Card by card with the remote (down from the series card lands on the profile card); each
        // section's own Back is its screen's business, so the test goes back by the back stack.
        listOf(
            Triple(0, "live_tv", "Canlı TV"), Triple(KEYCODE_DPAD_RIGHT, "movies", "Filmler"),
            Triple(KEYCODE_DPAD_RIGHT, "series", "Diziler"), Triple(KEYCODE_DPAD_DOWN, "profile", "Profil"),
            Triple(KEYCODE_DPAD_LEFT, "account_manager", "Hesap Yönetimi"), Triple(KEYCODE_DPAD_LEFT, "settings", "Ayarlar"),
            Triple(KEYCODE_DPAD_LEFT, "search", "Ara")
        ).forEach { (move, section, title) ->
            if (move != 0) press(move)
            press(KEYCODE_DPAD_CENTER)
            until { route == section }
            navController.popBackStack()
            until { route == "dashboard" && "> $title" in screen().lines() }
            idle(500) // the dashboard's own delayed refocus of the card, before the next key
        }
        // ahmet's subscription runs for months: no warning.
        assertFalse("Abonelik Uyarısı" in texts())
    }

    @Test
    fun refreshRunsTheFullSyncAndRenewsTheLastUpdateTimes() {
        logIn()
        // Three hours ago: the start refreshes the user only, no full sync.
        runBlocking { session.saveUpdateTimestamp(System.currentTimeMillis() - 3 * 3600_000L) }
        launchToDashboard()
        awaitText("Canlı TV 3 saat önce")
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        awaitText("Diziler güncelleniyor...")
        until { "Diziler güncelleniyor..." !in texts() && texts().any { it.startsWith("Diziler") && it.endsWith("saniye önce") } }
        assertFalse(texts().any { it.endsWith("saat önce") })
    }

    @Test
    fun openingTheAnnouncementsMarksThemRead() {
        logIn()
        launchToDashboard()
        awaitText("3")
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER)
        awaitText("Bakım Çalışması")
        press(KEYCODE_BACK)
        until { "Bakım Çalışması" !in texts() && "3" !in texts() }
    }

    @Test
    fun warnsOnceOfASubscriptionThatEndsSoon() {
        logIn("ayse", "ayse123", "Ayşe")
        launchToDashboard()
        awaitText("Abonelik Uyarısı")
        press(KEYCODE_DPAD_CENTER)
        until { "Abonelik Uyarısı" !in texts() }
        assertEquals("dashboard", route)
        // Back from another section: the warning stays shown once.
        navigate("profile")
        navController.popBackStack()
        until { route == "dashboard" }
        idle(1000)
        assertFalse("Abonelik Uyarısı" in texts())
    }

    @Test
    fun backAsksAndYesLeavesTheApp() {
        logIn()
        val activity = launchToDashboard()
        press(KEYCODE_BACK)
        awaitText("Uygulamadan çıkmak istiyor musunuz?")
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        until { "Uygulamadan çıkmak istiyor musunuz?" !in texts() }
        assertFalse(activity.isFinishing)
        press(KEYCODE_BACK)
        awaitText("Uygulamadan çıkmak istiyor musunuz?")
        press(KEYCODE_DPAD_CENTER)
        until { activity.isFinishing }
    }
}
