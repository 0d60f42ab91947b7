/*
 * Drives the login screen by holding the typed server URL, account name, username and password as
 * state flows and reporting each attempt through uiState as Idle, Loading, Success or Error. As
 * soon as the ViewModel is created it fetches panel configuration and starts device registration
 * with playlist sync in the background. login checks the fields, normalizes the URL, calls
 * LoginRepository, and on an authenticated reply saves the session and stores an Account through
 * SessionManager. validateSession re-checks the stored credentials against the server without
 * changing uiState.
 */
package com.os.player.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.api.PanelApi
import com.os.player.data.local.SessionManager
import com.os.player.data.models.Account
import com.os.player.data.repository.AuthException
import com.os.player.data.repository.DeviceSyncRepository
import com.os.player.data.repository.LoginRepository
import com.os.player.utils.DeviceInfoUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Hilt injects the repositories, SessionManager and the application context, which is the only
 * context used here.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val loginRepository: LoginRepository,
    val sessionManager: SessionManager,
    private val panelApi: PanelApi,
    private val deviceSyncRepository: DeviceSyncRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * login() reads this to ignore repeat calls while a request is in flight.
     */
    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Holds the URL exactly as typed; normalization happens only when a login or validation runs.
     */
    private val _serverUrl = MutableStateFlow("")
    val serverUrl: StateFlow<String> = _serverUrl.asStateFlow()

    private val _accountName = MutableStateFlow("")
    val accountName: StateFlow<String> = _accountName.asStateFlow()

    private val _username = MutableStateFlow("")
    val username: StateFlow<String> = _username.asStateFlow()

    private val _password = MutableStateFlow("")
    val password: StateFlow<String> = _password.asStateFlow()

    /**
     * Both background jobs start before any user input and run concurrently in viewModelScope, so
     * they are cancelled when the ViewModel is cleared.
     */
    init {
        _uiState.value = LoginUiState.Idle
        fetchPanelConfig()
        syncDevice()
    }

    // Device registration + playlist sync
    private fun syncDevice() {
        viewModelScope.launch {
            deviceSyncRepository.registerDeviceAndSyncPlaylists()
        }
    }

    private fun normalizeUrl(raw: String): String {
        var url = raw.trim()
        if (url.isBlank()) return url
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://$url"
        }
        // Drops the script name and anything after it, so a pasted full endpoint reduces to its
        // base URL.
        if (url.contains("player_api.php")) {
            url = url.substringBefore("player_api.php")
        }
        if (!url.endsWith("/")) url += "/"
        return url
    }

    private fun fetchPanelConfig() {
        viewModelScope.launch {
            try {
                val ultraStableId = com.os.player.utils.UltraStableDeviceId.generate(context)
                val deviceKey = DeviceInfoUtil.generateDeviceKey(context)
                // The stable ID is passed in two argument positions with the device key between
                // them.
                val response = panelApi.getAppConfig(ultraStableId, deviceKey, ultraStableId)
                // Only a response with success set is saved; any exception is printed and
                // swallowed, so the screen works without panel config.
                if (response.success) {
                    sessionManager.savePanelConfig(
                        response.appName,
                        response.appLogoUrl,
                        response.apiUrl,
                        response.tmdbApiKey,
                        response.tmdbLanguage,
                        response.weatherApiKey
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun updateServerUrl(url: String) { _serverUrl.value = url }
    fun updateAccountName(name: String) { _accountName.value = name }
    /**
     * The username is trimmed on every edit, while the password is kept as typed.
     */
    fun updateUsername(user: String) { _username.value = user.trim() }
    fun updatePassword(pass: String) { _password.value = pass }

    /**
     * Prefills the form and clears any earlier error; each null argument becomes an empty string.
     */
    fun setInitialData(name: String?, user: String?, pass: String?, url: String?) {
        _uiState.value = LoginUiState.Idle
        _accountName.value = name ?: ""
        _username.value = user ?: ""
        _password.value = pass ?: ""
        _serverUrl.value = url ?: ""
    }

    fun setInitialError(message: String) {
        _uiState.value = LoginUiState.Error(message)
    }

    fun resetState() {
        _uiState.value = LoginUiState.Idle
    }

    /**
     * Returns false without a network call if the stored username, raw password or server URL is
     * missing. Otherwise it logs in again and returns true only when auth is 1; a failed Result or
     * a thrown exception gives false.
     */
    suspend fun validateSession(): Boolean {
        val activeUser = sessionManager.userInfo.first()
        val savedUser = activeUser?.username ?: return false
        val savedPass = sessionManager.rawPassword.first() ?: return false
        val server = sessionManager.serverInfo.first()
        val rawUrl = server?.url ?: return false
        val savedUrl = normalizeUrl(rawUrl)

        android.util.Log.d("LoginVM", "validateSession — URL: $savedUrl")

        val result = try {
            loginRepository.login(savedUrl, savedUser, savedPass)
        } catch (e: Exception) {
            android.util.Log.w("LoginVM", "Bağlantı başarısız: $savedUrl — ${e.message}")
            return false
        }

        return result.getOrNull()?.userInfo?.auth == 1
    }

    fun login() {
        if (_uiState.value is LoginUiState.Loading) return

        val currentUrl = _serverUrl.value.trim()
        val currentUsername = _username.value.trim()
        val currentPassword = _password.value.trim()

        // All three values are checked after trimming, so whitespace-only input counts as empty.
        if (currentUrl.isBlank() || currentUsername.isBlank() || currentPassword.isBlank()) {
            _uiState.value = LoginUiState.Error("Lütfen tüm alanları doldurun")
            return
        }

        // Set before launching so that a second call made meanwhile hits the Loading guard.
        _uiState.value = LoginUiState.Loading

        viewModelScope.launch {
            val normalizedUrl = normalizeUrl(currentUrl)
            android.util.Log.d("LoginVM", "login() — URL: $normalizedUrl")

            val result = try {
                loginRepository.login(normalizedUrl, currentUsername, currentPassword)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope stops the coroutine instead of showing a
                // connection error.
                throw e
            } catch (e: Exception) {
                android.util.Log.w("LoginVM", "Bağlantı başarısız: $normalizedUrl — ${e.message}")
                // Wrapping thrown errors as a failure lets onFailure handle them together with
                // failures returned by the repository.
                Result.failure(e)
            }

            result.onSuccess { response ->
                if (response.userInfo?.auth == 1 && response.serverInfo != null) {
                    // The session keeps the normalized URL that just worked, not any URL the
                    // server reports.
                    val updatedServerInfo = response.serverInfo.copy(url = normalizedUrl)
                    // If the response has no username, the one entered is used.
                    val updatedUserInfo = response.userInfo!!.copy(
                        username = response.userInfo.username ?: currentUsername
                    )
                    // A blank account name falls back to the username; for example, a blank name
                    // with user "alice" gives "alice".
                    val finalName = _accountName.value.ifBlank { currentUsername }

                    sessionManager.saveSession(updatedUserInfo, updatedServerInfo, currentPassword, finalName)

                    val newAccount = Account(
                        accountName = finalName,
                        serverName = _accountName.value.ifBlank { currentUsername },
                        username = currentUsername,
                        password = currentPassword,
                        serverUrl = normalizedUrl,
                        expDate = response.userInfo.expDate
                    )
                    // addAccount runs in its own coroutine, so Success is set without waiting for
                    // it to finish.
                    viewModelScope.launch { sessionManager.addAccount(newAccount) }
                    _uiState.value = LoginUiState.Success
                } else {
                    // Reached when auth is not 1 or serverInfo is missing, and shows the same
                    // credentials message as an AuthException.
                    _uiState.value = LoginUiState.Error("Bilgilerinizi kontrol edin")
                }
            }.onFailure {
                // LoginRepository hands a rejected login on as an AuthException.
                _uiState.value = LoginUiState.Error(
                    if (it is AuthException) "Bilgilerinizi kontrol edin" else "Sunucuya bağlanılamadı. Lütfen kontrol edin."
                )
            }
        }
    }
}
