/*
 * Retrofit interface for device registration and playlist sync. The device identifies itself to
 * the playlist endpoint through its MAC and key in request headers, not in query parameters.
 */
package com.os.player.data.api

import com.os.player.data.models.DeviceRegisterRequest
import com.os.player.data.models.DeviceRegisterResponse
import com.os.player.data.models.PlaylistSyncResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface DeviceSyncApi {
    @GET("api/playlist")
    suspend fun getPlaylists(
        @Header("x-device-mac") mac: String,
        @Header("x-device-key") deviceKey: String
    ): List<PlaylistSyncResponse>

    /**
     * Retrofit's configured converter serializes the request object into the POST body.
     */
    @POST("api/device/register")
    suspend fun registerDevice(
        @Body request: DeviceRegisterRequest
    ): DeviceRegisterResponse
}
