package com.os.player.ui.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.api.PanelApi
import com.os.player.data.local.SessionManager
import com.os.player.data.models.Account
import com.os.player.data.models.ServerInfo
import com.os.player.data.models.UserInfo
import com.os.player.data.repository.DeviceSyncRepository
import com.os.player.data.repository.HomeRepository
import com.os.player.utils.DeviceInfoUtil
import com.os.player.utils.UltraStableDeviceId
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val sessionManager: SessionManager,
    private val panelApi: PanelApi,
    private val deviceSyncRepository: DeviceSyncRepository,
    private val context: Context
) : ViewModel() {

    private val _syncState = MutableStateFlow(SyncState.IDLE)

    private val _userInfo = MutableStateFlow<UserInfo?>(null)

    private val _activeAccountName = MutableStateFlow<String?>(null)

    private val _accounts = MutableStateFlow<List<Account>>(emptyList())

    private val _error = MutableStateFlow<String?>(null)

    private val _accountSyncMessage = MutableStateFlow<String?>(null)

    private val _logoutEvent = MutableSharedFlow<Unit>()

    enum class SyncState {
        IDLE, REFRESHING_CONFIG, UPDATING_LIVE, UPDATING_VOD, UPDATING_SERIES, COMPLETED, ERROR
    }

    fun switchAccount(account: Account) {
        viewModelScope.launch {
            _syncState.value = SyncState.REFRESHING_CONFIG
            
            try {
                // APP CONFIG çekildiğinde aktif cihz istisnai olarak saveSession öncesi çekiliyor. 
                val deviceId = UltraStableDeviceId.generate(context)
                val deviceKey = DeviceInfoUtil.generateDeviceKey(context)
                
                // If this call throws, saveSession is skipped, the error is set and the state goes
                // back to IDLE.
                panelApi.getAppConfig(deviceId, deviceKey, deviceId)

                val serverUrl = account.serverUrl.orEmpty().takeIf { it.isNotBlank() }.orEmpty()
                val validServerUrl = if (serverUrl.isNotBlank() && !serverUrl.startsWith("http")) "http://$serverUrl" else serverUrl

                // Kullanıcı / şifre zaten elimizde var.
                sessionManager.saveSession(
                    UserInfo(account.username),
                    ServerInfo(validServerUrl),
                    account.password
                )
                
            } catch (e: Exception) {
                _error.value = "Hesap değiştirme hatası: ${e.message}"
                _syncState.value = SyncState.IDLE
            }
        }
    }

    fun removeAccount(username: String, accountName: String? = null, serverUrl: String? = null) {
        viewModelScope.launch {
            // Read before removeAccount so the check compares against the account that was active
            // prior to removal.
            val currentUsername = _userInfo.value?.username
            val currentAccountName = _activeAccountName.value
            sessionManager.removeAccount(username, accountName, serverUrl)
            // Only removing the active account forces a switch. A null active account name matches
            // any account name for that username.
            if (currentUsername == username && (currentAccountName == null || currentAccountName == accountName)) {
                // Filters on accountName alone, so every cached account with that name is
                // excluded, including ones from another server.
                val remaining = _accounts.value.filter { it.accountName != accountName }
                if (remaining.isNotEmpty()) {
                    switchAccountValidated(remaining.first())
                } else {
                    clearLocalData()
                    // The flow has no replay, so only collectors active at this moment get the
                    // logout event.
                    _logoutEvent.emit(Unit)
                }
            }
        }
    }

    fun refreshUserInfo() {
        viewModelScope.launch {
            homeRepository.refreshUserInfo()
        }
    }

    fun fetchRemoteAccounts() {
        viewModelScope.launch {
            try {
                _syncState.value = SyncState.REFRESHING_CONFIG
                _accountSyncMessage.value = null
                val result = deviceSyncRepository.registerDeviceAndSyncPlaylists()
                if (result.isSuccess) {
                    _accountSyncMessage.value = "✓ Hesaplar başarıyla güncellendi."
                } else {
                    _accountSyncMessage.value = "✗ Panelde hesap bulunamadı veya cihaz pasif."
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Remote hesaplar çekilemedi", e)
                _accountSyncMessage.value = "✗ Hesaplar çekilemedi: ${e.message}"
            } finally {
                // Runs after success, failure or an exception, so the state never stays at
                // REFRESHING_CONFIG.
                _syncState.value = SyncState.IDLE
            }
        }
    }

    private fun isNetworkReady(): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            val activeNetwork = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(activeNetwork) ?: return false
            // Both are required, so a network that is up but has not passed Android's connectivity
            // validation counts as not ready.
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (_: Exception) {
            // Any exception, such as a missing network-state permission, is treated as no network.
            false
        }
    }

}
