/*
 * Drives the whole app from launch through its start-up paths: the splash's routing with no
 * session, a valid one or a refused one, adding, switching, editing and deleting accounts, the
 * profile's subscription, and the update popup's hand-off to an installer. Settings stored with
 * logIn() or session must be in place before launch(), since the splash reads them; afterwards
 * press, type and click act on the screen while until and awaitText keep idling the app as they
 * poll, and route reads the NavHostController's destination.
 */
package com.os.player

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.os.player.data.models.Account
import com.os.player.data.models.ServerInfo
import com.os.player.data.models.UserInfo
import com.os.player.ui.viewmodel.HomeViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest : LaunchedAppTest() {
    private fun string(id: Int) = context.getString(id)

    @Test
    fun firstStartGoesFromTheSplashToTheAccountManager() {
        launch()
        // The splash is still the destination when launch() returns; the move on is awaited next.
        assertEquals("splash", route)
        awaitText(string(R.string.account_management))
        assertEquals("account_manager", route)
        assertTrue(string(R.string.add_account_upper) in texts())
    }

    @Test
    fun addsAnAccountThroughTheLoginScreen() {
        launch()
        // The update popup covers the first screen after the splash and would take the key
        // presses, so it is dismissed first.
        closeUpdatePopup()
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        until { route!!.startsWith("login") }
        click(string(R.string.add_user_upper))
        awaitText("Lütfen tüm alanları doldurun")

        // Focus is on the first field; each one is entered with OK, typed into, and left downwards.
        listOf("Ev", server.baseUrl, "ahmet", "ahmet12").forEach { press(KEYCODE_DPAD_CENTER); type(it); press(KEYCODE_DPAD_DOWN) }
        // The last DOWN leaves the password field, and OK then submits with the incomplete
        // password 'ahmet12', which the server refuses.
        press(KEYCODE_DPAD_CENTER)
        awaitText("Bilgilerinizi kontrol edin")
        assertTrue(runBlocking { session.accounts.first() }.isEmpty())

        // The failed login leaves the focus on the first field.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        // The '3' is inserted after the kept text, giving 'ahmet123', the password the server
        // accepts.
        type("3")
        click(string(R.string.add_user_upper))
        until { route == "dashboard" }
        assertEquals(listOf("Ev"), runBlocking { session.accounts.first() }.map { it.accountName })
    }

    @Test
    fun aSavedSessionIsValidatedAndGoesOnToTheDashboard() {
        logIn()
        launch()
        assertEquals("splash", route)
        until { route == "dashboard" }
    }

    @Test
    fun aSessionTheServerRefusesLandsOnTheAccountsWithTheSplashError() {
        // A stored session with a password the server rejects: the splash shows its error and
        // falls back to the account manager.
        logIn(pass = "eski-sifre")
        launch()
        awaitText("Bağlantı kurulamadı veya bilgilerinizi kontrol edin")
        assertEquals("account_manager", route)
    }

    @Test
    fun switchesEditsAndRemovesAccounts() {
        logIn()
        runBlocking {
            session.addAccount(Account("Ayşe", "ayse", "ayse123", server.baseUrl))
            session.addAccount(Account("Eski", "eski", "eski123", server.baseUrl))
            session.addAccount(Account("Yanlış & Şifre", "ayse", "a&b=c?", server.baseUrl))
        }
        launch()
        until { route == "dashboard" }
        navigate("account_manager")
        closeUpdatePopup()

        // Accounts the server reports as expired or rejects show the matching error and stay on
        // this screen; only the valid one reaches the dashboard and becomes active.
        click("Eski")
        awaitText(string(R.string.error_subscription_expired))
        click("Yanlış & Şifre")
        awaitText(string(R.string.error_invalid_credentials))
        click("Ayşe")
        until { route == "dashboard" }
        assertEquals("Ayşe", runBlocking { session.activeAccountName.first() })

        navigate("account_manager")
        // Accounts are listed in adding order after the logged-in one, so Edit index 3 is the
        // fourth: the account whose name and password hold '&', '=' and '?'.
        click(string(R.string.edit_upper), 3)
        until { route!!.startsWith("login") }
        // The route's arguments are encoded: the name and password keep their '&', '=' and '?'.
        awaitText("•••••?")
        assertTrue(texts().containsAll(listOf("Yanlış & Şifre", "ayse", server.baseUrl)))

        press(KEYCODE_BACK)
        // BACK returns to the list, where Delete index 2 is the third account, the expired one.
        click(string(R.string.delete_upper), 2)
        until { "Eski" !in texts() }
        assertEquals(listOf("Ahmet", "Ayşe", "Yanlış & Şifre"), runBlocking { session.accounts.first() }.map { it.accountName })
    }

    @Test
    fun theProfileShowsAndRefreshesTheSubscription() {
        logIn()
        val home = ViewModelProvider(launch())[HomeViewModel::class.java]
        until { route == "dashboard" }
        // The opening sync has read the account from the server; then the stored one goes stale.
        until { home.userInfo.value?.status == "Active" && home.allSeriesItems.value.size == 5 && !home.isSyncing.value }
        val expDate = home.userInfo.value!!.expDate!!
        // Stores a copy that disagrees with the server: disabled, expiry '0', 5 of 9 connections.
        runBlocking {
            session.saveSession(UserInfo("ahmet", status = "Disabled", expDate = "0", activeCons = "5", maxConnections = "9"),
                ServerInfo(server.baseUrl), "ahmet123", "Ahmet")
        }
        until { home.userInfo.value?.status == "Disabled" }

        navigate("profile")
        // The profile shows Active, the server's expiry and 0 / 2 rather than the stored copy, so
        // it re-reads the subscription.
        awaitText(string(R.string.status_active))
        // expDate is in seconds; times 1000 gives Date its milliseconds, shown as day/month/year.
        val expiry = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(expDate.toLong() * 1000))
        assertTrue(texts().containsAll(listOf("ahmet", expiry, "0 / 2")))
        // The card takes half of the TV's 960dp less the screen's 2 × 26.4dp padding, under its cap of 500dp × 1.1:
        // 453.6dp, and a row spans that less the card's 2 × 22dp padding.
        val (label, value) = listOf(string(R.string.profile_max_conn), "0 / 2").map { text ->
            nodes(merged = false).single { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true }.boundsInRoot
        }
        // Bounds are in pixels; the xhdpi density of 2 turns them into dp, so the label's left to
        // the value's right spans 409.6dp within 1dp.
        assertEquals(409.6f, (value.right - label.left) / context.resources.displayMetrics.density, 1f)
    }

    @Test
    fun offersTheNewerVersionAndHandsItsDownloadToTheInstaller() {
        // An activity that views APK files, so the app's install intent resolves in Robolectric's
        // package manager.
        val installer = ComponentName("installer", "Install")
        shadowOf(context.packageManager).addActivityIfNotPresent(installer)
        shadowOf(context.packageManager).addIntentFilterForActivity(installer,
            IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive"))
        launch()
        awaitText(context.getString(R.string.update_available_desc, "1.2.0"))
        // The popup opens with the focus on its update button.
        press(KEYCODE_DPAD_CENTER)
        val install = await { shadowOf(context as Application).nextStartedActivity }
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK goes out as a content URI under the app's provider authority.
        assertEquals("com.os.player.provider", install.data!!.authority)
    }
}
