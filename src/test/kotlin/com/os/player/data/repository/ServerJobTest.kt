package com.os.player.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.os.player.data.local.SessionManager
import com.os.player.data.local.dataStore
import com.os.player.di.DatabaseModule
import com.os.player.di.NetworkModule
import com.os.player.stubs.StubServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Before

/**
 * The data layer against the stand-in server, joined through NetworkModule's and DatabaseModule's providers with one
 * instance of each singleton, as the app's Hilt component joins them (its component binds none of them yet for an
 * entry point, and Hilt does not process test sources). Settings and tables outlive a test, so each starts cleared.
 */
abstract class ServerJobTest {
    protected val stub = StubServer.start()
    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected val client = NetworkModule.provideOkHttpClient()
    protected val session = SessionManager(context)
    protected val db = DatabaseModule.provideAppDatabase(context)
    protected val home = HomeRepository(session, DatabaseModule.provideCategoryDao(db), DatabaseModule.provideChannelDao(db),
        DatabaseModule.provideMovieDao(db), DatabaseModule.provideSeriesDao(db), client, NetworkModule.provideTmdbApi(client))

    @Before
    fun clear() = runBlocking {
        context.dataStore.edit { it.clear() }
        withContext(Dispatchers.IO) { db.clearAllTables() }
    }

    /** Logs in and keeps the session as the login screen does. */
    protected suspend fun logIn(user: String, pass: String, url: String = stub.baseUrl) {
        val response = LoginRepository(client).login(url, user, pass).getOrThrow()
        session.saveSession(response.userInfo!!, response.serverInfo!!.copy(url = url), pass, user)
    }

    protected fun get(url: String) = client.newCall(okhttp3.Request.Builder().url(url).build()).execute()
}
