/*
 * Calls the device panel, the update download, TMDB and the weather over HTTP against the server
 * from ServerJobTest, whose fixtures fix every expected value, and checks what the APIs and
 * repositories parse. The panel API comes from NetworkModule on the shared client; config() feeds
 * it this test's device id and key, and its TMDB and weather keys are passed on to the calls on
 * home.
 */
package com.os.player.data.repository

import com.os.player.di.NetworkModule
import com.os.player.service.ApkDownloader
import com.os.player.service.DownloadState
import com.os.player.utils.DeviceInfoUtil
import com.os.player.utils.PackageUtils
import com.os.player.utils.UltraStableDeviceId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The device panel, the update download, TMDB and the weather. */
@RunWith(RobolectricTestRunner::class)
class PanelJobsTest : ServerJobTest() {
    private val panel = NetworkModule.providePanelApi(client)
    /**
     * One device id, passed both first and last to getAppConfig.
     */
    private val deviceId = UltraStableDeviceId.generate(context)

    /** The app gets the TMDB and weather keys from the panel config. */
    private suspend fun config() = panel.getAppConfig(deviceId, DeviceInfoUtil.generateDeviceKey(context), deviceId)

    @Test
    fun registrationIsRefusedAndImportsNoPlaylists() = runBlocking {
        val repository = DeviceSyncRepository(context, NetworkModule.provideDeviceSyncApi(client), session)
        // The server marks the device inactive: that status and 0 days left are stored, and no
        // playlist becomes an account.
        assertEquals("inactive", repository.registerDeviceAndSyncPlaylists().getOrThrow())
        assertEquals("inactive" to 0, session.getDeviceStatus().first() to session.getDeviceDaysLeft().first())
        assertEquals(emptyList<Any>(), session.accounts.first())
    }

    @Test
    fun panelConfigAndAnnouncements() = runBlocking {
        val config = config()
        // The config's API URL is the server's own base URL.
        assertEquals(listOf<Any?>(true, "OS Player", stub.baseUrl, "stub-tmdb-key-0001", "tr-TR"),
            listOf(config.success, config.appName, config.apiUrl, config.tmdbApiKey, config.tmdbLanguage))
        val announcements = panel.getAnnouncements()
        assertEquals(3, announcements.size)
        assertEquals("Bakım Çalışması" to "2025-05-02 10:00:00", announcements[0].title to announcements[0].createdAt)
    }

    @Test
    fun aNewerVersionIsDownloadedWithProgress() = runBlocking {
        val version = panel.getVersion()
        // The offered version is newer than 1.1.0.
        assertTrue(PackageUtils.isCurrentVersionOlder("1.1.0", version.version!!))
        val file = File(context.cacheDir, "os_player_update.apk")
        val states = ApkDownloader.downloadFile(version.updateUrl!!, file).toList()
        // The collected flow starts at 0 percent and ends with 100 percent, then Success with the
        // target file.
        assertEquals(DownloadState.Downloading(0), states.first())
        assertEquals(listOf(DownloadState.Downloading(100), DownloadState.Success(file)), states.takeLast(2))
        assertArrayEquals(File("stubs/data/files/os-player-1.2.0.apk").readBytes(), file.readBytes())
        // A missing file ends the flow with Error rather than throwing.
        assertTrue(ApkDownloader.downloadFile(stub.baseUrl + "files/yok.apk", file).toList().last() is DownloadState.Error)
    }

    @Test
    fun tmdbDetailLogoAndNameSearch() = runBlocking {
        val key = config().tmdbApiKey!!
        val movie = home.fetchTmdbMovieDetail("900101", key, "tr-TR")!!
        assertEquals("Son Vagon" to "Deniz Aksoy", movie.title to movie.credits!!.cast!![0].name)
        assertEquals(listOf("Xk3pQ7mTz0A"), movie.videos!!.results!!.map { it.key })
        assertEquals("Windy Hill", home.fetchTmdbTvDetail("700501", key)!!.name)

        // With no TMDB id the logo is found through the IMDb id, and comes back as a full URL
        // under the server's original image path.
        val logo = home.fetchTmdbMovieLogo(null, key, imdbId = "tt9000101")!!
        assertEquals("${stub.baseUrl}tmdb/t/p/original/logo-yellow.png", logo)
        get(logo).use { assertEquals(200 to "image/png", it.code to it.header("Content-Type")) }
        assertEquals("${stub.baseUrl}tmdb/t/p/original/logo-gray.png", home.fetchTmdbSeriesLogo("700502", key))

        assertEquals("900101", home.searchTmdbMovieByName("vagon", key)!!.getAsJsonArray("results")[0].asJsonObject.get("id").asString)
        // Adding year '1999' filters the same search down to no results.
        assertEquals(0, home.searchTmdbMovieByName("vagon", key, year = "1999")!!.getAsJsonArray("results").size())
        assertEquals("700502", home.searchTmdbTvByName("martı", key)!!.getAsJsonArray("results")[0].asJsonObject.get("id").asString)
        // A wrong key gives null instead of an exception.
        assertEquals(null, home.fetchTmdbMovieDetail("900101", "wrong-key"))
    }

    @Test
    fun weatherOfTheCallersPlace() = runBlocking {
        val key = config().weatherApiKey!!
        // fetchWeather takes only the key; the server picks the location.
        val weather = home.fetchWeather(key)!!
        assertEquals("Ankara", weather.getAsJsonObject("location").get("name").asString)
        assertEquals(14.0, weather.getAsJsonObject("current").get("temp_c").asDouble, 0.0)
    }
}
