/*
 * Streams an HTTP download into a local file and reports its progress as a Flow of DownloadState
 * values. The singleton shares one OkHttpClient across calls. flowOn moves the blocking execute
 * and read calls to Dispatchers.IO, so collectors can stay on the main thread.
 */
package com.os.player.service

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request

sealed class DownloadState {
    object Idle : DownloadState()
    data class Downloading(val progress: Int) : DownloadState()
    data class Success(val file: File) : DownloadState()
    data class Error(val exception: Throwable) : DownloadState()
}

object ApkDownloader {
    private val client = OkHttpClient()

    /**
     * Writes the body of url into file, emitting the percentage whenever it changes (only 0 when
     * the server sends no length), then Success; any failure ends the flow with Error.
     */
    fun downloadFile(url: String, file: File): Flow<DownloadState> = flow {
        emit(DownloadState.Downloading(0))
        // use closes the response, and so releases its connection, even when a throw or a
        // cancellation leaves the block.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val body = response.body ?: throw IOException("Empty body")
            val total = body.contentLength()
            var done = 0L
            var progress = 0
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // Integer division floors the percentage: with total 3,000 and done 1,000,
                        // 100,000 / 3,000 gives 33. done is a Long, so done * 100 does not
                        // overflow even for large files.
                        val percent = if (total > 0) (done * 100 / total).toInt() else 0
                        if (percent != progress) {
                            progress = percent
                            emit(DownloadState.Downloading(percent))
                        }
                    }
                }
            }
        }
        // Reached only after both streams have closed, so the file is complete on disk when
        // Success arrives.
        emit(DownloadState.Success(file))
    }.catch { emit(DownloadState.Error(it)) }.flowOn(Dispatchers.IO)
}
