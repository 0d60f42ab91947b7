/*
 * Registers this device with the sync backend and, when the returned status allows it, pulls the
 * remote playlist list and stores it as accounts. The single suspend method runs on the IO
 * dispatcher. It builds a registration request from a device id, a key and device-info JSON, saves
 * the returned status and days left in the session, then maps each remote item to an Account. Any
 * exception along the way is caught and returned as a failed Result rather than thrown.
 */
package com.os.player.data.repository

import android.content.Context
import android.net.Uri
import com.os.player.data.api.DeviceSyncApi
import com.os.player.data.local.SessionManager
import com.os.player.data.models.Account
import com.os.player.data.models.DeviceRegisterRequest
import com.os.player.utils.DeviceInfoUtil
import com.os.player.utils.UltraStableDeviceId
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class DeviceSyncRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val deviceSyncApi: DeviceSyncApi,
    private val sessionManager: SessionManager
) {
    /**
     * On success the Result carries the server's status string, whether or not playlists were
     * synced.
     */
    suspend fun registerDeviceAndSyncPlaylists(): Result<String> = withContext(Dispatchers.IO) {
        return@withContext try {
            val deviceId = UltraStableDeviceId.generate(context)
            val deviceKey = DeviceInfoUtil.generateDeviceKey(context)
            val deviceInfoStr = DeviceInfoUtil.getDeviceInfoJson(context)
            val request = DeviceRegisterRequest(deviceId, deviceKey, deviceInfoStr)
            val response = deviceSyncApi.registerDevice(request)
            // The status is saved before it is checked, so a non-active result is still recorded
            // in the session.
            sessionManager.saveDeviceStatus(response.status, response.daysLeft)
            // Only "active" or "demo" devices fetch playlists; any other status goes straight to
            // success with nothing synced.
            if (response.status == "active" || response.status == "demo") {
                val remoteAccounts = deviceSyncApi.getPlaylists(deviceId, deviceKey)
                val accounts = remoteAccounts.map { item ->
                    val namePlaylist = item.name ?: "Imported Playlist"
                    var rawUsername = item.username ?: ""
                    var rawPassword = item.password ?: ""
                    var rawServerUrl = item.url ?: ""
                    val typeStr = item.type ?: "xtream"
                    if (typeStr == "m3u") {
                        val urlVal = rawServerUrl
                        if (urlVal.isNotBlank() && (urlVal.contains("username=") || urlVal.contains("get.php"))) {
                            try {
                                val uri = Uri.parse(urlVal)
                                val usernameParam = uri.getQueryParameter("username")
                                val passwordParam = uri.getQueryParameter("password")
                                // Both parameters must be non-blank. Otherwise the full URL and
                                // the item's own username and password are kept unchanged.
                                if (!usernameParam.isNullOrBlank() && !passwordParam.isNullOrBlank()) {
                                    rawUsername = usernameParam
                                    rawPassword = passwordParam
                                    try {
                                        val schemePart = uri.scheme
                                        val hostPart = uri.host
                                        // Uri.port is -1 when the URL names no port, so the port
                                        // suffix is then left out.
                                        val portPart = if (uri.port != -1) ":" + uri.port else ""
                                        rawServerUrl = "$schemePart://$hostPart$portPart"
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // The playlist name fills both the first and the fifth argument, and isRemote
                    // marks the entry as synced from the server.
                    Account(
                        namePlaylist,
                        rawUsername,
                        rawPassword,
                        rawServerUrl,
                        namePlaylist,
                        isRemote = true
                    )
                }
                sessionManager.syncRemoteAccounts(accounts)
            }
            Result.success(response.status)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(e)
        }
    }
}
