/*
 * Exercises SessionManager over the app's real DataStore: accounts keyed by name, a session tied
 * to one account, default values and the panel, TMDB and weather settings. Each test clears the
 * store first and reads results back as the flows' first values.
 */
package com.os.player.data.local

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.os.player.data.models.Account
import com.os.player.data.models.ServerInfo
import com.os.player.data.models.UserInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val session = SessionManager(context)

    // The DataStore outlives each test's application, so every test starts from empty settings.
    @Before
    fun clear() = runBlocking<Unit> { context.dataStore.edit { it.clear() } }

    /**
     * Accounts as 'name:username', in stored order.
     */
    private fun names() = runBlocking { session.accounts.first().map { "${it.accountName}:${it.username}" } }

    @Test
    fun accountsAreKeyedByName() = runBlocking {
        session.addAccount(Account("A", "u1"))
        session.addAccount(Account("B", "u2"))
        // Re-adding name 'A' drops the old entry and appends the new one at the end.
        session.addAccount(Account("A", "u3"))
        assertEquals(listOf("B:u2", "A:u3"), names())
        // updateAccount replaces 'B' in place, and appends 'C', which had no match.
        session.updateAccount(Account("B", "u4"))
        session.updateAccount(Account("C", "u5"))
        assertEquals(listOf("B:u4", "A:u3", "C:u5"), names())
        session.syncRemoteAccounts(listOf(Account("R", "r1", isRemote = true)))
        // Each sync replaces the earlier remote accounts, so 'R' is gone while the local ones
        // stay.
        session.syncRemoteAccounts(listOf(Account("S", "r2", isRemote = true)))
        assertEquals(listOf("B:u4", "A:u3", "C:u5", "S:r2"), names())
    }

    @Test
    fun removingAnAccountEndsOnlyItsOwnSession() = runBlocking {
        session.addAccount(Account("A", "u1"))
        session.addAccount(Account("B", "u2"))
        session.saveSession(UserInfo("u1"), ServerInfo("http://h/"), "p", "A")
        // Removing 'B' leaves the session that saveSession tied to 'A'; removing 'A' clears the
        // user and the password.
        session.removeAccount("u2", "B")
        assertEquals("u1", session.getUserInfo().first()?.username)
        session.removeAccount("u1", "A")
        assertNull(session.getUserInfo().first())
        assertNull(session.getRawPassword().first())
        assertEquals(emptyList<String>(), names())
    }

    @Test
    fun settingsHaveDefaults() = runBlocking {
        // Unset settings read as these defaults: PIN '0000', UI mode 1, recent limit 30, TMDB on,
        // 0 device days.
        assertEquals("0000", session.parentalPin.first())
        assertEquals(false, session.parentalEditProtected.first())
        assertEquals(1, session.uiMode.first())
        assertEquals(30, session.recentlyWatchedLimit.first())
        assertEquals(true, session.getTmdbUserEnabled().first())
        assertEquals(0, session.getDeviceDaysLeft().first())
        assertNull(session.weatherData.first())
        session.saveUpdateTimestamp(5L)
        session.saveUpdateVodTimestamp(9L)
        assertEquals(listOf(5L, 9L), listOf(session.lastUpdateLive.first(), session.lastUpdateVod.first()))
    }

    @Test
    fun panelConfigAndTmdbSettingsRoundTrip() = runBlocking {
        session.savePanelConfig("OS", "logo", "http://p/", "key", "tr-TR", "w1")
        // Null arguments keep the stored app name, key and weather key, while an empty language
        // clears it to null.
        session.savePanelConfig(null, null, null, tmdbLang = "")
        assertEquals(listOf("OS", "key", null, "w1"),
            listOf(session.panelAppName.first(), session.getTmdbApiKey().first(), session.getTmdbLanguage().first(), session.panelWeatherApiKey.first()))
        session.setTmdbUserEnabled(false)
        session.setTmdbDataLanguage("de")
        assertEquals(false to "de", session.tmdbUserEnabled.first() to session.tmdbDataLanguage.first())
        session.setTmdbDataLanguage(null)
        assertNull(session.tmdbDataLanguage.first())
        session.saveWeather("21", "İzmir", 7L, "icon")
        // The weather is stored as one string ordered temperature, city, icon, time, unlike the
        // argument order.
        assertEquals("21|İzmir|icon|7", session.weatherData.first())
    }
}
