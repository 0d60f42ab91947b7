/*
 * Stand-in for the Xtream-style IPTV server the user logs in to (part of StubServer, see StubServer.kt):
 * player_api.php with its actions, and the stream URLs, answered from stub-data.json's "users", categories,
 * "channels" (with their EPG programmes), "movies" and "series".
 */
package com.os.player.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64

/**
 * Builds each player_api.php and stream answer per request from the loaded data. It finds the user
 * by exact username and password, dates expiry and creation from the server's start, and
 * deep-copies records before adding or removing keys, so later requests see the data as it was
 * loaded.
 */
private val xtreamTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

private fun now() = System.currentTimeMillis() / 1000
private fun StubServer.zone(): ZoneId = ZoneId.of(data.objAt("server").str("timezone") ?: "UTC")
private fun StubServer.format(epoch: Long) = xtreamTime.format(Instant.ofEpochSecond(epoch).atZone(zone()))

private fun StubServer.user(username: String?, password: String?): JsonObject? =
    data.arr("users").objects().firstOrNull { it.str("username") == username && it.str("password") == password }

/** Expiry in unix seconds, or null for a line that never expires. */
private fun StubServer.expiry(user: JsonObject): Long? =
    user.get("exp_in_days")?.takeUnless { it.isJsonNull }?.asLong?.let { startedAt + it * 86400 }

private fun StubServer.record(list: String, key: String, id: String?): JsonObject? =
    data.arr(list).objects().firstOrNull { it.str(key) == id }

internal fun StubServer.xtreamApi(r: Req) {
    val user = user(r.q("username"), r.q("password"))
    val action = r.q("action")
    // A wrong login: auth 0 for the login call itself, which the app reads; 401 for every other action.
    if (user == null) return json(r.ex, if (action == null) 200 else 401, obj("user_info" to obj("auth" to 0)))
    val category = r.q("category_id")
    val answer: JsonElement = when (action) {
        null -> login(user, r)
        "get_live_categories", "get_vod_categories", "get_series_categories" -> data.arr(action.removePrefix("get_"))
        "get_live_streams" -> list("channels", category, "programmes", "error_status") { it.addProperty("stream_type", "live") }
        "get_vod_streams" -> list("movies", category, "info") { movie ->
            movie.addProperty("stream_type", "movie"); fiveBased(movie)
            // The list's TMDB id and year, which the app's movie cards read, come from the movie's info.
            movie.objAt("info").let { movie.addProperty("tmdb", it.str("tmdb_id")); movie.addProperty("year", it.str("releasedate")?.take(4)) }
        }
        "get_series" -> list("series", category, "seasons") { fiveBased(it) }
        "get_short_epg" -> shortEpg(r.q("stream_id"), r.q("limit")?.toIntOrNull() ?: 4)
        "get_series_info" -> seriesInfo(r.q("series_id"))
        "get_vod_info" -> vodInfo(r.q("vod_id"))
        else -> return json(r.ex, 400, obj("error" to "Unknown action: $action"))
    }
    json(r.ex, 200, answer)
}

private fun StubServer.login(user: JsonObject, r: Req): JsonObject {
    val server = data.objAt("server")
    val expiry = expiry(user)
    val now = now()
    val userInfo = obj(
        "username" to user.str("username"), "password" to user.str("password"), "message" to server.str("message"),
        "auth" to 1,
        // Like real panels: auth stays 1 for an expired line, which status and exp_date tell.
        "status" to if (expiry != null && expiry < now) "Expired" else user.str("status"),
        "exp_date" to expiry?.toString(),
        "is_trial" to user.str("is_trial"), "active_cons" to user.str("active_cons"),
        "created_at" to (startedAt + (user.get("created_in_days")?.asLong ?: 0) * 86400).toString(),
        "max_connections" to user.str("max_connections"),
        "allowed_output_formats" to server.arr("allowed_output_formats")
    )
    val serverInfo = obj(
        "url" to (r.header("Host") ?: "127.0.0.1").substringBeforeLast(':'), "port" to port.toString(),
        "https_port" to server.str("https_port"), "server_protocol" to server.str("server_protocol"),
        "timezone" to zone().id, "timestamp_now" to now, "time_now" to format(now)
    )
    return obj("user_info" to userInfo, "server_info" to serverInfo)
}

/** The records of a list (of one category if asked), each handed whole to extra, then without its detail keys and numbered by its place. */
private fun StubServer.list(name: String, category: String?, vararg detailKeys: String, extra: (JsonObject) -> Unit) =
    JsonArray().apply {
        data.arr(name).objects().forEachIndexed { i, record ->
            if (category != null && record.str("category_id") != category) return@forEachIndexed
            add(record.deepCopy().also { item ->
                extra(item)
                detailKeys.forEach { item.remove(it) }
                item.addProperty("num", i + 1)
            })
        }
    }

private fun fiveBased(item: JsonObject) =
    item.addProperty("rating_5based", (item.str("rating")?.toDoubleOrNull() ?: 0.0) / 2)

/** The programme on air now and the ones after it; a channel's programmes run in turn, over and over, from midnight. */
private fun StubServer.shortEpg(streamId: String?, limit: Int): JsonObject {
    val channel = record("channels", "stream_id", streamId)
    val programmes = channel?.arr("programmes")?.objects().orEmpty()
    val listings = JsonArray()
    if (channel != null && programmes.isNotEmpty()) {
        val lengths = programmes.map { (it.get("minutes")?.asLong ?: 30) * 60 }
        val now = now()
        var offset = Math.floorMod(now - LocalDate.now(zone()).atStartOfDay(zone()).toEpochSecond(), lengths.sum())
        var index = 0
        while (offset >= lengths[index]) offset -= lengths[index++]
        var start = now - offset
        repeat(limit) { k ->
            val i = (index + k) % programmes.size
            val end = start + lengths[i]
            listings.add(obj(
                "id" to "${start / 60}$streamId", "epg_id" to streamId,
                "title" to base64(programmes[i].str("title")), "lang" to "tr",
                "start" to format(start), "end" to format(end),
                "description" to base64(programmes[i].str("description")),
                "channel_id" to channel.str("epg_channel_id"),
                "start_timestamp" to start.toString(), "stop_timestamp" to end.toString()
            ))
            start = end
        }
    }
    return obj("epg_listings" to listings)
}

private fun base64(s: String?) = Base64.getEncoder().encodeToString(s.orEmpty().toByteArray())

private fun duration(secs: Long) = "%02d:%02d:%02d".format(secs / 3600, secs / 60 % 60, secs % 60)

private fun StubServer.seriesInfo(seriesId: String?): JsonElement {
    val series = record("series", "series_id", seriesId) ?: return JsonArray()
    val info = series.deepCopy().apply { remove("seasons"); remove("series_id") }
    fiveBased(info)
    val seasons = JsonArray()
    val episodes = JsonObject()
    series.arr("seasons").objects().forEach { season ->
        val n = season.get("season_number").asInt
        val list = JsonArray()
        season.arr("episodes").objects().forEachIndexed { i, episode ->
            list.add(episode.deepCopy().apply {
                if (!has("episode_num")) addProperty("episode_num", i + 1)
                addProperty("season", n)
                if (!has("container_extension")) addProperty("container_extension", "mp4")
                val epInfo = objAt("info").also { add("info", it) }
                if (!epInfo.has("movie_image")) epInfo.addProperty("movie_image", series.str("cover"))
                epInfo.get("duration_secs")?.asLong?.let { epInfo.addProperty("duration", duration(it)) }
            })
        }
        episodes.add(n.toString(), list)
        seasons.add(obj(
            "id" to n, "season_number" to n, "name" to (season.str("name") ?: "Sezon $n"),
            "episode_count" to list.size(), "air_date" to season.str("air_date"), "overview" to "",
            "cover" to series.str("cover"), "cover_big" to series.str("cover")
        ))
    }
    return obj("seasons" to seasons, "info" to info, "episodes" to episodes)
}

private fun StubServer.vodInfo(vodId: String?): JsonElement {
    val movie = record("movies", "stream_id", vodId) ?: return JsonArray()
    val info = movie.objAt("info").deepCopy().apply {
        addProperty("name", movie.str("name"))
        addProperty("movie_image", movie.str("stream_icon"))
        addProperty("cover_big", movie.str("stream_icon"))
        addProperty("rating", movie.str("rating"))
        get("duration_secs")?.asLong?.let { addProperty("duration", duration(it)) }
    }
    val movieData = obj(
        "stream_id" to movie.get("stream_id"), "name" to movie.str("name"), "added" to movie.str("added"),
        "category_id" to movie.str("category_id"), "container_extension" to movie.str("container_extension"),
        "custom_sid" to "", "direct_source" to ""
    )
    return obj("info" to info, "movie_data" to movieData)
}

/**
 * /live|movie|series/{user}/{pass}/{id}.{ext}, and /{user}/{pass}/{id} for live: the sample media of a known id for
 * a valid, unexpired line (MPEG-TS for live without extension or .ts, else MP4); a channel's "error_status" answers
 * with that status and a text in place of the media (200: a page that is no stream).
 */
internal fun StubServer.stream(r: Req, segments: List<String>) {
    val parts = when {
        segments.size == 4 && segments[0] in listOf("live", "movie", "series") -> segments
        segments.size == 3 -> listOf("live") + segments
        else -> return text(r.ex, 404, "Not found")
    }
    val (kind, username, password, file) = parts
    val user = user(username, password) ?: return text(r.ex, 401, "Invalid credentials")
    if ((expiry(user) ?: Long.MAX_VALUE) < now()) return text(r.ex, 403, "Line expired")
    val id = file.substringBefore('.')
    val ext = file.substringAfter('.', "")
    val record = when (kind) {
        "live" -> record("channels", "stream_id", id)
        "movie" -> record("movies", "stream_id", id)
        else -> data.arr("series").objects().flatMap { it.arr("seasons").objects() }
            .flatMap { it.arr("episodes").objects() }.firstOrNull { it.str("id") == id }
    } ?: return text(r.ex, 404, "No such stream")
    record.get("error_status")?.asInt?.let { return text(r.ex, it, "Stream unavailable") }
    serveFile(r, File(dataDir, if (kind == "live" && (ext.isEmpty() || ext == "ts")) "media/sample.ts" else "media/sample.mp4"))
}
