/*
 * Checks the Room DAOs' queries on a fresh in-memory AppDatabase opened before and closed after
 * each test, so no rows carry over: categories per type, channel lists through the category ids
 * 'fav' and 'recent', paging and name search, and playback progress for movies, series and
 * episodes.
 */
package com.os.player.data.local

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.os.player.data.models.Category
import com.os.player.data.models.Channel
import com.os.player.data.models.Movie
import com.os.player.data.models.Series
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DaoTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    }

    @After
    fun close() = db.close()

    @Test
    fun categoriesOfEachTypeLiveSideBySide() = runBlocking {
        val dao = db.categoryDao()
        dao.insertCategories(listOf(Category("News", "1", "LIVE"), Category("Drama", "1", "VOD")))
        // Same id and type as 'News' replaces it while the VOD 'Drama' with id '1' stays, and a
        // hidden category is still returned by type.
        dao.insertCategories(listOf(Category("News HD", "1", "LIVE", isHidden = true)))
        assertEquals(listOf("News HD"), dao.getCategoriesByType("LIVE").first().map { it.categoryName })
        assertEquals(listOf("Drama"), dao.getCategoriesByType("VOD").first().map { it.categoryName })
    }

    @Test
    fun channelRowsByCategoryFavouritesRecentAndPages() = runBlocking {
        val dao = db.channelDao()
        // Channels 1 to 3 in 'a', 4 and 5 in 'b', each with sortOrder equal to its id.
        dao.insertChannels((1..5).map { Channel(streamId = it, name = "Kanal $it", categoryId = if (it <= 3) "a" else "b", sortOrder = it) })
        dao.updateFavoriteStatus(4, true)
        dao.updateLastWatched(2, 100L)
        dao.updateLastWatched(5, 200L)
        dao.updateChannelHiddenStatusByCategory(listOf("b"), true)

        assertEquals(listOf(1, 2, 3), dao.getChannels("a").first().map { it.streamId })
        // Channels of a hidden category show only inside it.
        assertEquals(emptyList<Int>(), dao.getChannels("fav").first().map { it.streamId })
        assertEquals(listOf(4, 5), dao.getChannels("b").first().map { it.streamId })
        // With 'b' hidden, channel 5 drops out of the recent list, leaving 2.
        assertEquals(listOf(2), dao.getPaged("recent", null, 0, 10).map { it.streamId })
        dao.updateChannelHiddenStatusByCategory(listOf("b"), false)
        assertEquals(listOf(4), dao.getChannels("fav").first().map { it.streamId })
        // Recent is newest watch first: 5 at 200 before 2 at 100.
        assertEquals(listOf(5, 2), dao.getPaged("recent", null, 0, 10).map { it.streamId })
        // Page 1 of size 2 skips 2 rows in sortOrder, giving 3 and 4.
        assertEquals(listOf(3, 4), dao.getPaged(null, null, 1, 2).map { it.streamId })
        // The search matches inside the name, 'nal 3' within 'Kanal 3'.
        assertEquals(listOf(3), dao.getPaged("a", "nal 3", 0, 10).map { it.streamId })

        dao.clearAllFavorites()
        dao.clearAllRecentlyWatched()
        assertEquals(0, dao.getChannels("fav").first().size + dao.getChannels("recent").first().size)
    }

    @Test
    fun playbackProgressIsKeptPerMovieSeriesAndEpisode() = runBlocking {
        db.movieDao().insertMovies(listOf(Movie(streamId = 1, added = "100"), Movie(streamId = 2, added = "300")))
        db.movieDao().updatePlaybackProgress(1, 5_000L, 42L)
        // 'new' orders by added descending: '300' before '100'.
        assertEquals(listOf(2, 1), db.movieDao().getPaged("new", null, 0, 10).map { it.streamId })
        val movie = db.movieDao().getMovies("recent").first().single()
        assertEquals(Triple(1, 5_000L, 42L), Triple(movie.streamId, movie.lastPosition, movie.lastWatchedAt))
        db.movieDao().clearAllRecentlyWatched()
        // Clearing recent also nulls the stored position.
        assertNull(db.movieDao().getAllMovies().first().first().lastPosition)

        db.seriesDao().insertSeries(listOf(Series(seriesId = 7)))
        db.seriesDao().updatePlaybackProgress(7, 9L, 10L)
        assertEquals(9L, db.seriesDao().getSeries("recent").first().single().lastPosition)

        val progress = db.episodeProgressDao()
        progress.upsert(EpisodeProgress("e1", 7, "Bölüm 1", 1, 100L, 1000L, 1L))
        progress.upsert(EpisodeProgress("e2", 7, "Bölüm 2", 1, 200L, 1000L, 2L))
        // A second upsert of 'e1' replaces its row, so two rows remain; its watch time 3 beats
        // e2's 2 and its position becomes 300.
        progress.upsert(EpisodeProgress("e1", 7, "Bölüm 1", 1, 300L, 1000L, 3L))
        assertEquals("e1", progress.getLastWatchedEpisode(7)?.episodeId)
        assertEquals(300L, progress.getEpisodeProgress("e1")?.position)
        assertEquals(2, progress.observeAllForSeries(7).first().size)
    }
}
