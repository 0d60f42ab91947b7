/*
 * Gives view model tests a Hilt-backed activity and a shared harness. Each test gets its own
 * StubServer and a SessionManager over the application context. On first use it also gets one
 * activity whose provider serves every viewModel() call, so view models fetched in one test share
 * instances. Storage is wiped before each test, and await and until poll while driving the paused
 * main looper.
 */
package com.os.player.ui.viewmodel

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.os.player.data.local.AppDatabase
import com.os.player.data.local.SessionManager
import com.os.player.data.local.dataStore
import com.os.player.data.models.Account
import com.os.player.data.models.ServerInfo
import com.os.player.data.models.UserInfo
import com.os.player.stubs.StubServer
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A plain activity that hands out view models from the app's Hilt graph as a Hilt activity does. */
class HiltTestActivity : ComponentActivity(), GeneratedComponentManager<Any> {
    private val components by lazy { ActivityComponentManager(this) }
    override fun generatedComponent(): Any = components.generatedComponent()
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}

/** View models as Hilt builds them, against the stand-in server, from empty settings and database. */
abstract class ViewModelTest {
    val server = StubServer.start()
    val context: Context = ApplicationProvider.getApplicationContext()
    val session = SessionManager(context)
    private val activity by lazy { Robolectric.buildActivity(HiltTestActivity::class.java).setup().get() }

    inline fun <reified T : ViewModel> viewModel(): T = ViewModelProvider(activityForTests())[T::class.java]
    /**
     * Public because the public inline viewModel cannot reach the private activity.
     */
    fun activityForTests(): ComponentActivity = activity

    @Before
    fun emptyStores() {
        runBlocking { context.dataStore.edit { it.clear() } }
        // Room's clearAllTables refuses the main thread, which the test runs on, so it runs on a
        // separate thread that is joined before the test goes on.
        thread { AppDatabase.getDatabase(context).clearAllTables() }.join()
    }

    /** Runs the main looper (its clock too) until value gives non-null. */
    fun <T : Any> await(timeoutMs: Long = 30_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each turn advances the looper clock by 100 ms and runs the tasks now due, then tests
            // the value; after timeoutMs of real time, check throws "timed out", and the short
            // sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * Turns false into null so that await keeps polling.
     */
    fun until(condition: () -> Boolean) = await { condition().takeIf { it } }

    fun logIn(user: String = "ahmet", pass: String = "ahmet123", name: String = "Ahmet") = runBlocking {
        session.saveSession(UserInfo(user), ServerInfo(server.baseUrl), pass, name)
        session.addAccount(Account(name, user, pass, server.baseUrl))
    }

    /** A logged-in home view model after the full sync it runs on opening. */
    fun syncedHome(): HomeViewModel {
        logIn()
        val vm = viewModel<HomeViewModel>()
        until { vm.allSeriesItems.value.size == 5 && vm.allVodStreams.value.size == 8 && !vm.isSyncing.value }
        return vm
    }
}
