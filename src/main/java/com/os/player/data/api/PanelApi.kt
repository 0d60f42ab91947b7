/*
 * Retrofit endpoints of the panel backend: version check, announcements, playlists and app
 * configuration. The playlist and config calls identify the device through MAC and key headers,
 * while the version and announcement calls send no device identity.
 */
package com.os.player.data.api

import com.os.player.data.models.Announcement
import com.os.player.data.models.PanelConfigResponse
import com.os.player.data.models.RemotePlaylist
import com.os.player.data.models.VersionResponse
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface PanelApi {
    @GET("api/device/version")
    suspend fun getVersion(
        @Query("platform") platform: String = "android"
    ): VersionResponse

    @GET("api/device/announcements")
    suspend fun getAnnouncements(): List<Announcement>

    /**
     * This uses the same path and headers as DeviceSyncApi.getPlaylists, but decodes the response
     * into RemotePlaylist.
     */
    @GET("api/playlist")
    suspend fun getPlaylists(
        @Header("x-device-mac") mac: String,
        @Header("x-device-key") deviceKey: String
    ): List<RemotePlaylist>

    @GET("api/app_config.php")
    suspend fun getAppConfig(
        @Header("x-device-mac") mac: String,
        @Header("x-device-key") deviceKey: String,
        @Query("device_id") deviceId: String = ""
    ): PanelConfigResponse
}
