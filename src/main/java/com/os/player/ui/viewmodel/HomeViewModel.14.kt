package com.os.player.ui.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import com.os.player.data.api.PanelApi
import com.os.player.data.local.SessionManager
import com.os.player.data.models.Account
import com.os.player.data.models.ServerInfo
import com.os.player.data.models.UserInfo
import com.os.player.data.repository.AuthException
import com.os.player.data.repository.HomeRepository
import com.os.player.data.repository.LoginRepository
import com.os.player.utils.DeviceInfoUtil
import com.os.player.utils.UltraStableDeviceId
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.StateFlow

class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val sessionManager: SessionManager,
    private val panelApi: PanelApi,
    private val loginRepository: LoginRepository,
    private val context: Context,
    val userInfo: StateFlow<UserInfo?> = sessionManager.userInfo,
    val serverInfo: StateFlow<ServerInfo?> = sessionManager.serverInfo,
) : ViewModel() {

    suspend fun getStreamUrl(streamId: String): String =
        homeRepository.getLiveStreamUrl(streamId)

    suspend fun getVodStreamUrl(streamId: String, extension: String = "mp4"): String =
        homeRepository.getVodStreamUrl(streamId, extension)

    suspend fun getEpisodeStreamUrl(streamId: String, extension: String = "mp4"): String {
        Log.d("HomeViewModel", "getEpisodeStreamUrl isteniyor: ID=$streamId, EXT=$extension")
        val url = homeRepository.getSeriesEpisodeUrl(streamId, extension)
        Log.d("HomeViewModel", "getEpisodeStreamUrl sonuç: $url")
        return url
    }

    // ── switchAccountValidated ────────────────────────────────────────────────

    suspend fun switchAccountValidated(account: Account): AccountSwitchResult {
        val targetUser = account.username
        val targetPass = account.password
        Log.d("ACCOUNT_SWITCH", "Başlıyor: user=$targetUser")

        // ── Panel config her zaman yeniden çek ──
        try {
            val deviceId = UltraStableDeviceId.generate(context)

            val deviceKey = DeviceInfoUtil.generateDeviceKey(context)

            val panelResponse = panelApi.getAppConfig(deviceId, deviceKey, deviceId)
            Log.d(
                "ACCOUNT_SWITCH",
                "Panel: success=${panelResponse.success}, apiUrl=${panelResponse.apiUrl}"
            )
            if (panelResponse.success) {
                val cachedApiUrl = panelResponse.apiUrl?.let { rawUrl ->
                    if (rawUrl.isNotBlank() && !rawUrl.startsWith("http")) "http://$rawUrl" else rawUrl
                } ?: ""
                // Panel config yenilendi — appName, logo, tmdb key, weatherApiKey
                sessionManager.savePanelConfig(
                    appName          = panelResponse.appName,
                    appLogoUrl       = panelResponse.appLogoUrl,
                    apiUrl           = cachedApiUrl,
                    tmdbApiKey       = panelResponse.tmdbApiKey,
                    tmdbLanguage     = panelResponse.tmdbLanguage,
                    weatherApiKey    = panelResponse.weatherApiKey
                )
            }
        } catch (e: Exception) {
            Log.w("ACCOUNT_SWITCH", "Panel config yenilenemedi (devam): ${e.message}")
        }

        // Sunucu adresini şemalı, player_api.php'siz ve "/" ile biten biçime getirir
        fun normalizeUrl(url: String): String {
            if (url.isBlank()) return url
            var trimmed = url.trim()
            if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
                trimmed = "http://$trimmed"
            }
            if (trimmed.contains("player_api.php")) {
                trimmed = trimmed.substringBefore("player_api.php")
            }
            if (!trimmed.endsWith("/")) trimmed = "$trimmed/"
            return trimmed
        }

        // ── URL'i hesabın kendi serverUrl alanından al ─────────────────────
        // Cache veya başka yerden URL çekme — yalnızca hesabın kendi URL'i
        val targetServerUrl = account.serverUrl
            ?.let { if (it.isNotBlank()) normalizeUrl(it) else null }

        if (targetServerUrl == null) {
            Log.e("ACCOUNT_SWITCH", "Geçerli URL bulunamadı.")
            return AccountSwitchResult.NoInternet
        }

        Log.d("ACCOUNT_SWITCH", "URL: $targetServerUrl")

        // ── Login ─────────────────────────────────────────────────────────
        val result = try {
            loginRepository.login(targetServerUrl, targetUser, targetPass)
        } catch (e: UnknownHostException) {
            Log.w("ACCOUNT_SWITCH", "İnternet yok: $targetServerUrl")
            return AccountSwitchResult.NoInternet
        } catch (e: ConnectException) {
            Log.w("ACCOUNT_SWITCH", "Bağlantı kurulamadı: $targetServerUrl")
            return AccountSwitchResult.NoInternet
        } catch (e: Exception) {
            Log.w("ACCOUNT_SWITCH", "Bağlantı başarısız: $targetServerUrl — ${e.message}")
            return AccountSwitchResult.NoInternet
        }

        val authLevel = result.getOrNull()?.userInfo?.auth
        val expDate   = result.getOrNull()?.userInfo?.expDate
        Log.d(
            "ACCOUNT_SWITCH",
            "Xtream sonuç: isSuccess=${result.isSuccess}, auth=$authLevel, expDate=$expDate, url=$targetServerUrl"
        )

        if (!result.isSuccess || authLevel != 1) {
            // Yanlış kullanıcı adı/şifre → kullanıcıya anlamlı hata göster
            if (result.isFailure && result.exceptionOrNull() is AuthException) {
                Log.e("ACCOUNT_SWITCH", "auth=0 ($targetServerUrl) → InvalidCredentials")
                return AccountSwitchResult.InvalidCredentials
            }
            Log.e("ACCOUNT_SWITCH", "Bağlanılamadı: $targetServerUrl")
            return AccountSwitchResult.Failed
        }

        // ── Abonelik süresi kontrolü ──────────────────────────────────────
        // auth=1 başarılı ama abonelik bitmiş olabilir (expDate geçmiş)
        if (!expDate.isNullOrEmpty() && expDate != "-1") {
            try {
                val expTimestamp = expDate.toLong()
                val nowTimestamp = System.currentTimeMillis() / 1000L
                if (expTimestamp >= 1L && expTimestamp < nowTimestamp) {
                    Log.w("ACCOUNT_SWITCH", "Abonelik süresi dolmuş. expDate=$expDate")
                    return AccountSwitchResult.SubscriptionExpired
                }
            } catch (_: Exception) {
                // expDate parse edilemezse devam et
            }
        }

        // ── Session'ı yeni sunucuya göre güncelle ─────────────────────────
        val newServerInfo = result.getOrNull()?.serverInfo
            ?.copy(url = targetServerUrl) ?: ServerInfo(url = targetServerUrl)

        val userInfoJson = result.getOrNull()?.userInfo!!

        sessionManager.saveSession(
            userInfo    = userInfoJson.copy(
                username = userInfoJson.username ?: targetUser
            ),
            serverInfo  = newServerInfo,
            password    = targetPass,
            accountName = account.accountName
        )

        // ── Hesabın serverUrl'ini güncelle ────────────────────────────────
        val updatedAccount = account.copy(serverUrl = targetServerUrl)
        sessionManager.updateAccount(updatedAccount)

        // ── Kısa bir süre bekle
        kotlinx.coroutines.delay(500)

        // ── Başarılı: Cache Temizle ───────────────────────────────────────
        clearLocalData()

        Log.d("ACCOUNT_SWITCH", "Session ve Hesap güncellendi. Sessiz sync başlıyor.")

        // ── Yeni hesabın verilerini sessizce çek ──────────────────────────
        safeSyncAfterSwitch()

        return AccountSwitchResult.Success
    }
}
