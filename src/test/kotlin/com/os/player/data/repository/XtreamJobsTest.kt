/*
 * Runs LoginRepository and HomeRepository against StubServer through the client, session, Room
 * database and repository that ServerJobTest builds. Each test hits real HTTP, JSON parsing and
 * DAO writes. Most tests first call logIn, which stores the session HomeRepository takes its
 * server URL and credentials from. A test that needs another user or server overwrites that
 * session afterwards. Settings and tables are cleared before each test, so every count starts from
 * an empty database.
 */
package com.os.player.data.repository

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.os.player.data.models.Category
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class XtreamJobsTest : ServerJobTest() {

    @Test
    fun loginAcceptsOnlyTheRightPassword() = runBlocking {
        // The base URL goes in without its trailing slash here and with it below, so both forms
        // reach the server; comparing one pair puts status and auth into a single assertion
        // message.
        val ok = LoginRepository(client).login(stub.baseUrl.trimEnd('/'), "ahmet", "ahmet123").getOrThrow()
        assertEquals("Active" to 1, ok.userInfo?.status to ok.userInfo?.auth)
        // The check is on the type: a wrong password must come back as AuthException, not as just
        // any failure.
        assertTrue(LoginRepository(client).login(stub.baseUrl, "ahmet", "yanlis").exceptionOrNull() is AuthException)
    }

    @Test
    fun syncFillsRoomAndASecondSyncKeepsTheUsersFields() = runBlocking {
        logIn("ahmet", "ahmet123")
        // listOf runs all six syncs in turn before any result is checked, so an early failure
        // doesn't stop the later syncs; getOrThrow then throws the first failure in list order.
        suspend fun syncAll() = listOf(home.syncCategories("get_live_categories"), home.syncCategories("get_vod_categories"),
            home.syncCategories("get_series_categories"), home.syncLiveStreams(), home.syncVodStreams(), home.syncAllSeries())
            .forEach { it.getOrThrow() }
        syncAll()
        val categories = db.categoryDao()
        assertEquals(listOf(3, 3, 2), listOf("LIVE", "VOD", "SERIES").map { categories.getCategoriesByType(it).first().size })
        assertEquals(listOf(8, 8, 5), listOf(home.observeAllChannels().first().size, home.observeAllMovies().first().size,
            home.observeAllSeries().first().size))
        // The TMDB id is kept as a string.
        assertEquals("900101", db.movieDao().getAllMovies().first().first { it.streamId == 1001 }.tmdbId)

        // Each write below sets a field only the user changes; the second sync must leave every
        // one of them as it is.
        val news = categories.getCategoriesByType("LIVE").first().first { it.categoryId == "1" }
        categories.updateCategories(listOf(news.copy(isHidden = true, isLocked = true, sortOrder = 4)))
        db.channelDao().updateFavoriteStatus(101, true)
        db.channelDao().updateLastWatched(102, 50L)
        // Hiding by category "2" is what makes channel 201 hidden in the check after the sync.
        db.channelDao().updateChannelHiddenStatusByCategory(listOf("2"), true)
        db.channelDao().updateChannels(listOf(home.observeAllChannels().first().first { it.streamId == 301 }.copy(sortOrder = 7)))
        db.movieDao().updatePlaybackProgress(1001, 9_000L, 60L)
        db.seriesDao().updateFavoriteStatus(5001, true)
        db.seriesDao().updatePlaybackProgress(5002, 3_000L, 70L)
        syncAll()

        assertEquals(Triple(true, true, 4), categories.getCategoriesByType("LIVE").first().first { it.categoryId == "1" }.let { Triple(it.isHidden, it.isLocked, it.sortOrder) })
        val channels = home.observeAllChannels().first().associateBy { it.streamId }
        assertEquals(listOf(true, 50L, true, 7, "Kanal Bir"), listOf(channels[101]!!.isFavorite, channels[102]!!.lastWatchedAt,
            channels[201]!!.isHidden, channels[301]!!.sortOrder, channels[101]!!.name))
        val movie = home.observeAllMovies().first().first { it.streamId == 1001 }
        assertEquals(9_000L to 60L, movie.lastPosition to movie.lastWatchedAt)
        val series = home.observeAllSeries().first().associateBy { it.seriesId }
        assertEquals(listOf(true, 3_000L, 70L), listOf(series[5001]!!.isFavorite, series[5002]!!.lastPosition, series[5002]!!.lastWatchedAt))
    }

    @Test
    fun epgSeriesInfoAndMovieInfo() = runBlocking {
        logIn("ahmet", "ahmet123")
        // Channel 101 has 35 EPG entries, with Base64-encoded titles, so the first title is
        // decoded before it is matched.
        val epg = home.fetchEpg("101").getOrThrow()
        assertEquals(35, epg.size)
        val titles = listOf("Sabah Haberleri", "Gündem", "Öğle Kuşağı", "Akşam Haberleri")
        assertTrue(String(Base64.getDecoder().decode(epg[0].title)) in titles)

        val info = home.getSeriesInfo("5001").getOrThrow()
        assertEquals(2, info.getAsJsonArray("seasons").size())
        // Episodes are an object keyed by season number as a string; season "2"'s first episode is
        // 50021, the one the stream test plays.
        val episode = info.getAsJsonObject("episodes").getAsJsonArray("2")[0].asJsonObject
        assertEquals(listOf("50021", "1", "mp4"), listOf("id", "episode_num", "container_extension").map { episode.get(it).asString })

        val movie = home.fetchVodInfo("1001").getOrThrow().info!!
        assertEquals(listOf("Son Vagon", "900101", "tt9000101"), listOf(movie.name, movie.tmdbId, movie.imdbId))
    }

    @Test
    fun streamUrlsServeMedia() = runBlocking {
        logIn("ahmet", "ahmet123")
        // The live URL is the base URL, then user, password and stream id, with no extension.
        val live = home.getLiveStreamUrl("101")!!
        assertEquals("${stub.baseUrl}ahmet/ahmet123/101", live)
        get(live).use { assertEquals(200 to 0x47.toByte(), it.code to it.body!!.bytes()[0]) } // MPEG-TS sync byte
        // The episode URL takes its container extension with the leading dot.
        for (url in listOf(home.getVodStreamUrl("1001")!!, home.getSeriesEpisodeUrl("50021", ".mp4")!!)) {
            // A request for the first 100 bytes must get 206 Partial Content; bytes 4 to 7 of an
            // MP4 file hold the type of its first box, "ftyp".
            client.newCall(okhttp3.Request.Builder().url(url).header("Range", "bytes=0-99").build()).execute().use {
                assertEquals(206, it.code)
                assertEquals("ftyp", String(it.body!!.bytes(), 4, 4))
            }
        }
    }

    @Test
    fun refreshingTheUserInfoStoresExpiryAndStatus() = runBlocking {
        logIn("eski", "eski123")
        // Storing a user with only a name drops status and expiry, so the values checked below can
        // only come from the refresh.
        session.saveSession(com.os.player.data.models.UserInfo("eski"), session.getServerInfo().first()!!, "eski123")
        val refreshed = home.refreshUserInfo().getOrThrow()
        assertEquals("Expired", refreshed.status)
        // expDate holds epoch seconds, hence the millisecond clock divided by 1000.
        assertTrue(refreshed.expDate!!.toLong() < System.currentTimeMillis() / 1000)
        assertEquals(refreshed.expDate, session.getUserInfo().first()?.expDate)
    }

    @Test
    fun anUnreachableServerGivesFailures() = runBlocking {
        val nowhere = "http://127.0.0.1:1/"
        assertTrue(LoginRepository(client).login(nowhere, "ahmet", "ahmet123").isFailure)
        logIn("ahmet", "ahmet123")
        // Keeps the logged-in user but points the session at the unreachable address, so every
        // HomeRepository call below goes there.
        session.saveSession(session.getUserInfo().first()!!, com.os.player.data.models.ServerInfo(nowhere), "ahmet123")
        // With && each call runs only if the one before failed, so the assertion stops at the
        // first success.
        assertTrue(home.syncLiveStreams().isFailure && home.fetchEpg("101").isFailure && home.refreshUserInfo().isFailure)
        // The failed sync wrote nothing into the channels table, which started empty.
        assertEquals(0, home.observeAllChannels().first().size)
    }

    @Test
    fun theListParserTakesAnArrayOrAnObjectOfItems() {
        // The parser is private, so it is reached by reflection with its exact parameter types.
        val parse = HomeRepository::class.java.getDeclaredMethod("parseJsonElementToList", JsonElement::class.java, Class::class.java)
            .apply { isAccessible = true }
        fun names(json: String) = (parse.invoke(home, JsonParser.parseString(json), Category::class.java) as List<*>)
            .map { (it as Category).categoryName }
        val item = """{"category_id":"1","category_name":"Ulusal"}"""
        // Elements that aren't objects, like "x", are skipped.
        assertEquals(listOf("Ulusal", "Spor"), names("""[$item, "x", {"category_id":"2","category_name":"Spor"}]"""))
        assertEquals(listOf("Ulusal"), names("""{"1": $item}"""))
        // JSON null gives an empty list, not a failure.
        assertEquals(emptyList<String>(), names("null"))
    }
}
