/*
 * Stand-in for the app's outside servers, for tests and for running the app by hand: the Xtream-style IPTV server
 * the user logs in to, the device panel, TMDB v3, the weather service and the IP geolocation service, all on one
 * port of 127.0.0.1. It answers from stubs/data/stub-data.json (read from the working directory, the project root)
 * and computes each answer from that data and the request. Written from the app's callers, not from any server's code.
 * This file: start/stop, routing, and the file answers (media with Range, images, the update file);
 * Xtream.kt: the IPTV server; Services.kt: panel, TMDB, weather and geolocation.
 */
package com.os.player.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.Executors

class StubServer private constructor(requestedPort: Int) {
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
    val port: Int = http.address.port
    val baseUrl = "http://127.0.0.1:$port/"
    internal val dataDir = File("stubs/data")
    internal val data: JsonObject =
        JsonParser.parseString(File(dataDir, "stub-data.json").readText().replace("{base}", baseUrl)).asJsonObject

    /** Unix seconds at start; the data's *_in_days dates count from here, so they stay put while it runs. */
    internal val startedAt = System.currentTimeMillis() / 1000

    init {
        http.executor = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
        http.createContext("/") { exchange ->
            try {
                route(Req(exchange))
            } catch (e: Exception) {
                e.printStackTrace()
                text(exchange, 500, e.message ?: e.toString())
            } finally {
                exchange.close()
            }
        }
        http.start()
    }

    private fun route(r: Req) {
        val p = r.path
        when {
            p == "/player_api.php" -> xtreamApi(r)
            p.startsWith("/images/") -> serveFile(r, File(dataDir, "images/" + p.substringAfterLast('/')))
            p.startsWith("/tmdb/t/p/") -> serveFile(r, File(dataDir, "images/" + p.substringAfterLast('/')))
            p.startsWith("/files/") -> serveFile(r, File(dataDir, "files/" + p.substringAfterLast('/')))
            p.startsWith("/panel/") -> panel(r, p.removePrefix("/panel/"))
            p.startsWith("/tmdb/3/") -> tmdb(r, p.removePrefix("/tmdb/3/"))
            p == "/weather/v1/current.json" -> weather(r)
            p == "/geo/json" -> geo(r)
            else -> stream(r, p.trim('/').split('/'))
        }
    }

    /** Serves a file whole or, for a "Range: bytes=a-b" request, the asked part (206), as players ask for it. */
    internal fun serveFile(r: Req, file: File) {
        if (!file.isFile) return text(r.ex, 404, "Not found")
        val bytes = file.readBytes()
        val type = when (file.extension) {
            "mp4" -> "video/mp4"
            "ts" -> "video/mp2t"
            "png" -> "image/png"
            "apk" -> "application/vnd.android.package-archive"
            else -> "application/octet-stream"
        }
        r.ex.responseHeaders.add("Accept-Ranges", "bytes")
        val range = Regex("bytes=(\\d*)-(\\d*)").matchEntire(r.header("Range")?.trim().orEmpty())
        val size = bytes.size.toLong()
        val (from, to) = range?.destructured ?: return send(r.ex, 200, bytes, type)
        val start = when {
            from.isNotEmpty() -> from.toLongOrNull() ?: size
            to.isNotEmpty() -> maxOf(0, size - (to.toLongOrNull() ?: 0))
            else -> return send(r.ex, 200, bytes, type)
        }
        val end = if (from.isNotEmpty() && to.isNotEmpty()) minOf(to.toLongOrNull() ?: size, size - 1) else size - 1
        if (start > end) {
            r.ex.responseHeaders.add("Content-Range", "bytes */$size")
            return send(r.ex, 416, ByteArray(0), type)
        }
        r.ex.responseHeaders.add("Content-Range", "bytes $start-$end/$size")
        send(r.ex, 206, bytes.copyOfRange(start.toInt(), end.toInt() + 1), type)
    }

    /** Stops this server; the next start() makes a new one. */
    fun stop() {
        http.stop(0)
        synchronized(Companion) { if (running === this) running = null }
    }

    companion object {
        private var running: StubServer? = null

        /** Starts the server (port 0: a free one) and points the app's outside addresses at it; returns the running one if any. */
        @JvmStatic
        @Synchronized
        fun start(port: Int = 0): StubServer = running ?: StubServer(port).also { server ->
            running = server
            val base = server.baseUrl
            System.setProperty("os.player.panel.url", base + "panel/")
            System.setProperty("os.player.tmdb.url", base + "tmdb/3/")
            System.setProperty("os.player.tmdb.image.url", base + "tmdb/t/p/")
            System.setProperty("os.player.weather.url", base + "weather/v1/")
            System.setProperty("os.player.geo.url", base + "geo/")
        }
    }
}

/** Runs the stand-in by hand: `main [port]`, from the project root. */
fun main(args: Array<String>) {
    val server = StubServer.start(args.firstOrNull()?.toInt() ?: 0)
    println("Stub server at ${server.baseUrl} (Ctrl+C stops it)")
}

/** One request: path, decoded query parameters, headers. */
internal class Req(val ex: HttpExchange) {
    val path: String = ex.requestURI.path
    val query: Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

    fun q(name: String): String? = query[name]
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
}

private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

internal fun send(ex: HttpExchange, status: Int, body: ByteArray, type: String) {
    ex.responseHeaders.set("Content-Type", type)
    if (ex.requestMethod == "HEAD" || body.isEmpty()) {
        ex.responseHeaders.set("Content-Length", body.size.toString())
        ex.sendResponseHeaders(status, -1)
        return
    }
    ex.sendResponseHeaders(status, body.size.toLong())
    ex.responseBody.write(body)
}

internal fun json(ex: HttpExchange, status: Int, body: JsonElement) =
    send(ex, status, gson.toJson(body).toByteArray(), "application/json; charset=utf-8")

internal fun text(ex: HttpExchange, status: Int, body: String) = send(ex, status, body.toByteArray(), "text/plain; charset=utf-8")

/** A JSON object from pairs; values go through Gson (null stays a JSON null). */
internal fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
    pairs.forEach { (k, v) -> add(k, if (v is JsonElement) v else gson.toJsonTree(v)) }
}

internal fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
internal fun JsonObject.arr(key: String): JsonArray = get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
internal fun JsonObject.objAt(key: String): JsonObject = get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
internal fun JsonArray.objects(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }

/** Case-insensitive form of a name for matching, Turkish dotted and dotless i folded together. */
internal fun fold(s: String?) = s.orEmpty().lowercase(Locale.ROOT).replace("i\u0307", "i").replace('ı', 'i').trim()
