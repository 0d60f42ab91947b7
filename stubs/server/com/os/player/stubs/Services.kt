/*
 * Stand-in for the device panel, TMDB v3, the weather service and the IP geolocation service (part of StubServer,
 * see StubServer.kt), answered from stub-data.json's "panel", "tmdb", "weather" and "geo".
 */
package com.os.player.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal fun StubServer.panel(r: Req, path: String) {
    val panel = data.objAt("panel")
    when (path) {
        // The app's licence check: this stand-in refuses every device, whatever it sends.
        "api/device/register" -> {
            if (r.ex.requestMethod != "POST") return text(r.ex, 405, "POST only")
            r.ex.requestBody.readBytes()
            json(r.ex, 200, obj("status" to "inactive", "days_left" to 0))
        }
        "api/device/version" -> panel.objAt("versions").get(r.q("platform").orEmpty())
            ?.let { json(r.ex, 200, it) } ?: json(r.ex, 404, obj("error" to "Unknown platform"))
        "api/device/announcements" -> json(r.ex, 200, panel.arr("announcements"))
        "api/app_config.php" -> json(r.ex, 200,
            if (!knownDevice(r, panel)) obj("success" to false, "message" to "Unknown device")
            else obj("success" to true).apply { panel.objAt("config").entrySet().forEach { (k, v) -> add(k, v) } })
        "api/playlist" ->
            if (knownDevice(r, panel)) json(r.ex, 200, panel.arr("playlists"))
            else json(r.ex, 401, obj("success" to false, "message" to "Unknown device"))
        else -> text(r.ex, 404, "Not found")
    }
}

/** Both device headers sent, the key being the one the app derives from the id: SHA-256("id-id-salt"), 6 hex digits. */
private fun knownDevice(r: Req, panel: JsonObject): Boolean {
    val id = r.header("x-device-mac")?.takeIf { it.isNotBlank() } ?: return false
    val digest = MessageDigest.getInstance("SHA-256").digest("$id-$id-${panel.str("device_salt")}".toByteArray())
    return r.header("x-device-key") == digest.take(3).joinToString("") { "%02X".format(it) }
}

internal fun StubServer.tmdb(r: Req, path: String) {
    // Only the api_key query parameter is checked; TMDB v3 also accepts a read access token as a
    // Bearer header, which this stub answers with the invalid-key 401.
    if (r.q("api_key") != data.objAt("panel").objAt("config").str("tmdb_api_key")) return json(r.ex, 401,
        obj("success" to false, "status_code" to 7, "status_message" to "Invalid API key: You must be granted a valid key."))
    val tmdb = data.objAt("tmdb")
    val s = path.split('/')
    val record = if (s[0] == "movie" || s[0] == "tv") tmdb.objAt(s[0]).get(s.getOrNull(1).orEmpty())?.asJsonObject else null
    val answer: JsonElement = when {
        s.size == 2 && s[0] == "search" -> search(tmdb.objAt(s[1]), r.q("query"),
            r.q(if (s[1] == "tv") "first_air_date_year" else "primary_release_year"))
        s.size == 2 && s[0] == "find" -> find(tmdb, s[1], r.q("external_source"))
        s.size == 2 -> record?.let { detail(it, r) }
        s.size == 3 && s[2] == "images" -> record?.let { images(it, r.q("include_image_language")).apply { add("id", it.get("id")) } }
        s.size == 4 && s[2] == "season" ->
            record?.arr("seasons")?.objects()?.firstOrNull { it.str("season_number") == s[3] }?.let { season(record, it) }
        else -> null
    } ?: return json(r.ex, 404,
        obj("success" to false, "status_code" to 34, "status_message" to "The resource you requested could not be found."))
    json(r.ex, 200, localize(answer.deepCopy(), r.q("language")))
}

/** movie/{id} or tv/{id}: the record with the appended sections asked for, images and videos in the asked languages. */
private fun detail(record: JsonObject, r: Req): JsonObject {
    val out = record.deepCopy()
    val append = r.q("append_to_response").orEmpty().split(',')
    listOf("credits", "videos", "images").filter { it !in append }.forEach { out.remove(it) }
    if (out.has("images")) out.add("images", images(record, r.q("include_image_language")))
    if (out.has("videos")) out.add("videos",
        obj("results" to byLanguage(record.objAt("videos").arr("results"), r.q("include_video_language"))))
    if (out.has("seasons")) {
        val seasons = JsonArray()
        record.arr("seasons").objects().forEach { season ->
            seasons.add(season.deepCopy().apply { addProperty("episode_count", arr("episodes").size()); remove("episodes") })
        }
        out.add("seasons", seasons)
        out.addProperty("number_of_seasons", seasons.size())
        out.addProperty("number_of_episodes", seasons.objects().sumOf { it.get("episode_count").asInt })
    }
    return out
}

private fun images(record: JsonObject, languages: String?) = JsonObject().apply {
    listOf("backdrops", "logos", "posters").forEach { add(it, byLanguage(record.objAt("images").arr(it), languages)) }
}

/** Items whose iso_639_1 is in the comma list ("null" for none); all of them without a list. */
private fun byLanguage(items: JsonArray, languages: String?): JsonArray {
    val keep = languages?.split(',')?.map { it.trim() } ?: return items
    return JsonArray().apply { items.objects().filter { (it.str("iso_639_1") ?: "null") in keep }.forEach { add(it) } }
}

private fun season(show: JsonObject, season: JsonObject): JsonObject {
    val n = season.get("season_number").asInt
    val episodes = JsonArray()
    season.arr("episodes").objects().forEachIndexed { i, episode ->
        episodes.add(episode.deepCopy().apply {
            if (!has("episode_number")) addProperty("episode_number", i + 1)
            addProperty("season_number", n)
            if (!has("id")) addProperty("id", show.get("id").asLong * 1000 + n * 100 + i + 1)
        })
    }
    return season.deepCopy().apply {
        add("episodes", episodes)
        addProperty("id", show.get("id").asLong * 100 + n)
    }
}

private val summaryKeys = listOf("id", "title", "original_title", "name", "original_name", "original_language",
    "overview", "release_date", "first_air_date", "poster_path", "backdrop_path", "vote_average", "translations")

private fun summary(record: JsonObject) = JsonObject().apply { summaryKeys.forEach { k -> record.get(k)?.let { add(k, it) } } }

private fun JsonObject.records() = entrySet().map { it.value.asJsonObject }

/** Records whose title or name, original or translated, holds the query (any case); a year narrows them. */
private fun search(records: JsonObject, query: String?, year: String?): JsonObject {
    val q = fold(query)
    val results = JsonArray()
    if (q.isNotEmpty()) records.records().filter { record ->
        val texts = listOf(record) + record.objAt("translations").records()
        texts.any { t -> listOf("title", "original_title", "name", "original_name").any { fold(t.str(it)).contains(q) } } &&
            (year.isNullOrBlank() || (record.str("release_date") ?: record.str("first_air_date")).orEmpty().startsWith(year))
    }.forEach { results.add(summary(it)) }
    // Every match comes back on page 1 with total_pages 1; TMDB pages search results 20 at a time
    // and honours a page parameter, which this stub ignores.
    return obj("page" to 1, "results" to results, "total_pages" to 1, "total_results" to results.size())
}

private fun find(tmdb: JsonObject, externalId: String, source: String?): JsonObject {
    fun matches(type: String) = JsonArray().apply {
        // Only the imdb_id source is searched, and the person, episode and season lists always
        // stay empty; TMDB's find also resolves other external sources such as tvdb_id.
        if (source == "imdb_id") tmdb.objAt(type).records().filter { it.str("imdb_id") == externalId }.forEach { add(summary(it)) }
    }
    return obj("movie_results" to matches("movie"), "person_results" to JsonArray(), "tv_results" to matches("tv"),
        "tv_episode_results" to JsonArray(), "tv_season_results" to JsonArray())
}

/** Lays each object's "translations" entry for the asked language ("tr-TR" takes "tr") over its keys, and drops the rest. */
private fun localize(e: JsonElement, language: String?): JsonElement {
    if (e.isJsonObject) {
        val o = e.asJsonObject
        val translations = o.remove("translations")?.takeIf { it.isJsonObject }?.asJsonObject
        translations?.objAt(language?.substringBefore('-').orEmpty())?.entrySet()?.forEach { (k, v) -> if (o.has(k)) o.add(k, v) }
        o.entrySet().forEach { localize(it.value, language) }
    } else if (e.isJsonArray) e.asJsonArray.forEach { localize(it, language) }
    return e
}

private val weatherTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/** current.json?q=&key=: the data's weather of the place asked, or for auto:ip of the geolocation data's city. */
internal fun StubServer.weather(r: Req) {
    fun error(status: Int, code: Int, message: String) =
        json(r.ex, status, obj("error" to obj("code" to code, "message" to message)))
    val key = r.q("key")
    if (key.isNullOrEmpty()) return error(401, 1002, "API key is invalid or not provided.")
    if (key != data.objAt("panel").objAt("config").str("weather_api_key")) return error(401, 2006, "API key provided is invalid")
    val q = r.q("q")?.takeIf { it.isNotBlank() } ?: return error(400, 1003, "Parameter q is missing.")
    val place = if (q.startsWith("auto:ip")) data.objAt("geo").str("city") else q
    val out = data.arr("weather").objects().firstOrNull { fold(it.objAt("location").str("name")) == fold(place) }
        ?.deepCopy() ?: return error(400, 1006, "No matching location found.")
    val location = out.objAt("location")
    val current = out.objAt("current")
    val zone = ZoneId.of(location.str("tz_id") ?: "UTC")
    val now = System.currentTimeMillis() / 1000
    val updated = now - now % 900 // a reading every 15 minutes
    location.addProperty("localtime_epoch", now)
    location.addProperty("localtime", weatherTime.format(Instant.ofEpochSecond(now).atZone(zone)))
    current.addProperty("last_updated_epoch", updated)
    current.addProperty("last_updated", weatherTime.format(Instant.ofEpochSecond(updated).atZone(zone)))
    json(r.ex, 200, out)
}

/** json: ip-api's answer for the caller, from the data, with the caller's address as the query. */
internal fun StubServer.geo(r: Req) =
    json(r.ex, 200, data.objAt("geo").deepCopy().apply { addProperty("query", r.ex.remoteAddress.address.hostAddress) })
