/*
 * Keeps the player's login, saved accounts and display, weather, parental and device settings in
 * one Preferences DataStore named "settings". Every value is exposed as a Flow and every change as
 * a suspend write. Reads map the shared dataStore.data stream, so each Flow re-emits whenever any
 * key changes. The user, the server and the account list are stored as Gson JSON strings and
 * parsed on each emission, while timestamps are stored as decimal strings. Each write runs inside
 * one DataStore edit, which applies its changes as a single transaction, so list updates read,
 * change and write back the JSON without losing a concurrent edit.
 */
package com.os.player.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.os.player.data.models.Account
import com.os.player.data.models.ServerInfo
import com.os.player.data.models.UserInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Extensión para el DataStore única en toda la app
val Context.dataStore by preferencesDataStore(name = "settings")

/**
 * Gestor de sesión con soporte para TMDB y metadatos visuales del panel.
 */
@Singleton
class SessionManager @Inject constructor(
    @ApplicationContext internal val context: Context
) {
    // Gson is thread-safe, so this one instance handles every parse and serialization below.
    internal val gson = Gson()

    companion object {
        // Key names are the stored identifiers, and DataStore matches entries by name and type, so
        // renaming a key makes the values already saved under it unreachable.
        val USER_INFO_KEY = stringPreferencesKey("user_info_key")
        val SERVER_INFO_KEY = stringPreferencesKey("server_info_key")
        val PASSWORD_KEY = stringPreferencesKey("password_key")
        
        // Marcadores de tiempo para actualizaciones
        val LAST_UPDATE_KEY = stringPreferencesKey("last_update_key") // General
        // The per-section refresh stamps hold a Long as text, written with toString and read back
        // with toLongOrNull, so an unparsable value reads as 0.
        val LAST_UPDATE_LIVE_KEY = stringPreferencesKey("last_update_live")
        val LAST_UPDATE_VOD_KEY = stringPreferencesKey("last_update_vod")
        val LAST_UPDATE_SERIES_KEY = stringPreferencesKey("last_update_series")
        
        // Holds the saved accounts as a Gson JSON array of Account, and every account change below
        // rewrites the whole array.
        val ACCOUNTS_KEY = stringPreferencesKey("accounts_list_key")
        val UI_MODE_KEY = intPreferencesKey("ui_mode_key")
        val SCALING_FACTOR_KEY = androidx.datastore.preferences.core.floatPreferencesKey("ui_scaling_factor")
        val SORT_ORDER_KEY = intPreferencesKey("preferred_sort_order")

        // Clave para vincular sesión activa
        val ACTIVE_ACCOUNT_NAME_KEY = stringPreferencesKey("active_account_name")
        
        val WEATHER_TEMP_KEY = stringPreferencesKey("weather_temp")
        val WEATHER_CITY_KEY = stringPreferencesKey("weather_city")
        val WEATHER_TIME_KEY = stringPreferencesKey("weather_time")
        val WEATHER_ICON_CODE_KEY = stringPreferencesKey("weather_icon_code")
        
        val PANEL_WEATHER_KEY = stringPreferencesKey("panel_weather_api_key")
        val RECENTLY_ADDED_LIMIT_KEY = intPreferencesKey("recently_added_limit")
        val RECENTLY_WATCHED_LIMIT_KEY = intPreferencesKey("recently_watched_limit")

        val PARENTAL_PIN_KEY = stringPreferencesKey("parental_pin")
        val PARENTAL_EDIT_PROTECTED_KEY = androidx.datastore.preferences.core.booleanPreferencesKey("parental_edit_protected")
        val PARENTAL_SETTINGS_PROTECTED_KEY = androidx.datastore.preferences.core.booleanPreferencesKey("parental_settings_protected")
        val SEEN_NOTIFICATIONS_KEY = stringPreferencesKey("seen_notifications")
        val DEVICE_STATUS_KEY = stringPreferencesKey("device_status")
        val DEVICE_DAYS_LEFT_KEY = intPreferencesKey("device_days_left")
    }

    // --- LECTURA ---
    
    val userInfo: Flow<UserInfo?> = context.dataStore.data.map { prefs ->
        prefs[USER_INFO_KEY]?.let { gson.fromJson(it, UserInfo::class.java) }
    }
    // Only saveSession writes this, and only when it is given an account name; clearSession
    // deletes it.
    val activeAccountName: Flow<String?> = context.dataStore.data.map { prefs -> prefs[ACTIVE_ACCOUNT_NAME_KEY] }
    val serverInfo: Flow<ServerInfo?> = context.dataStore.data.map { prefs ->
        prefs[SERVER_INFO_KEY]?.let { gson.fromJson(it, ServerInfo::class.java) }
    }
    val rawPassword: Flow<String?> = context.dataStore.data.map { it[PASSWORD_KEY] }
    
    // 0 stands for a missing key or unparsable text; for example, a stored "abc" reads as 0.
    val lastUpdateTimestamp: Flow<Long> = context.dataStore.data.map { it[LAST_UPDATE_KEY]?.toLongOrNull() ?: 0L }
    val lastUpdateLiveTimestamp: Flow<Long> = context.dataStore.data.map { it[LAST_UPDATE_LIVE_KEY]?.toLongOrNull() ?: 0L }
    val lastUpdateVodTimestamp: Flow<Long> = context.dataStore.data.map { it[LAST_UPDATE_VOD_KEY]?.toLongOrNull() ?: 0L }
    val lastUpdateSeriesTimestamp: Flow<Long> = context.dataStore.data.map { it[LAST_UPDATE_SERIES_KEY]?.toLongOrNull() ?: 0L }
    // These fall back to the general stamp while no section stamp is stored.
    val lastUpdateLive: Flow<Long> = LiveLastUpdateFlow(context.dataStore.data)
    val lastUpdateVod: Flow<Long> = VodLastUpdateFlow(context.dataStore.data)
    val lastUpdateSeries: Flow<Long> = SeriesLastUpdateFlow(context.dataStore.data)

    // These three keys are built inline instead of in the companion. Preferences keys compare by
    // name, so any other stringPreferencesKey with the same name reads and writes the same entry.
    val panelAppName: Flow<String?> = context.dataStore.data.map { it[stringPreferencesKey("panel_app_name")] }
    val panelLogoUrl: Flow<String?> = context.dataStore.data.map { it[stringPreferencesKey("panel_logo_url")] }
    val panelApiUrl: Flow<String?> = context.dataStore.data.map { it[stringPreferencesKey("panel_api_url")] }
    val tmdbApiKey: Flow<String?> = TmdbApiKeyFlow(context.dataStore.data)
    val tmdbLanguage: Flow<String?> = TmdbLanguageFlow(context.dataStore.data)
    val tmdbUserEnabled: Flow<Boolean> = TmdbUserEnabledFlow(context.dataStore.data)
    val tmdbDataLanguage: Flow<String?> = TmdbUserLanguageFlow(context.dataStore.data)
    val panelWeatherApiKey: Flow<String?> = context.dataStore.data.map { it[PANEL_WEATHER_KEY] }

    val uiMode: Flow<Int> = UiModeFlow(context.dataStore.data, this)

    // Null means no factor is set, because saveScalingFactor(null) removes the key instead of
    // storing a value.
    val scalingFactor: Flow<Float?> = context.dataStore.data.map { it[SCALING_FACTOR_KEY] }

    val preferredSortOrder: Flow<Int> = SortOrderFlow(context.dataStore.data)

    val weatherTemp: Flow<String?> = context.dataStore.data.map { it[WEATHER_TEMP_KEY] }
    val weatherCity: Flow<String?> = context.dataStore.data.map { it[WEATHER_CITY_KEY] }
    val weatherTimestamp: Flow<Long> = context.dataStore.data.map { it[WEATHER_TIME_KEY]?.toLongOrNull() ?: 0L }
    val weatherIconCode: Flow<String?> = context.dataStore.data.map { it[WEATHER_ICON_CODE_KEY] }
    // The four weather values as "temp|city|icon code|time", null until a reading is saved.
    val weatherData: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[WEATHER_TEMP_KEY]?.let {
            "$it|${prefs[WEATHER_CITY_KEY] ?: ""}|${prefs[WEATHER_ICON_CODE_KEY] ?: ""}|${prefs[WEATHER_TIME_KEY] ?: ""}"
        }
    }

    val parentalPin: Flow<String> = ParentalPinFlow(context.dataStore.data)
    val parentalEditProtected: Flow<Boolean> = ParentalEditProtectedFlow(context.dataStore.data)
    val parentalSettingsProtected: Flow<Boolean> = ParentalSettingsProtectedFlow(context.dataStore.data)
    
    val deviceStatus: Flow<String?> = context.dataStore.data.map { it[DEVICE_STATUS_KEY] }
    // saveDeviceStatus writes the value read here in the same edit as the status.
    val deviceDaysLeft: Flow<Int> = SessionManagerIntFlow(context.dataStore.data)

    val recentlyAddedLimit: Flow<Int> = RecentlyAddedLimitFlow(context.dataStore.data)
    val recentlyWatchedLimit: Flow<Int> = RecentlyWatchedLimitFlow(context.dataStore.data)

    // A missing key and JSON that parses to null both give an empty list, so collectors never
    // receive null.
    val accounts: Flow<List<Account>> = context.dataStore.data.map { prefs ->
        prefs[ACCOUNTS_KEY]?.let {
            // TypeToken keeps the generic List<Account> type at runtime; with a raw List, Gson
            // would build maps instead of Account objects.
            val type = object : com.google.gson.reflect.TypeToken<List<Account>>() {}.type
            gson.fromJson<List<Account>>(it, type) ?: emptyList()
        } ?: emptyList()
    }

    // IDs guardados como lista separada por comas
    val seenNotificationIds: Flow<Set<Int>> = context.dataStore.data.map { prefs ->
        prefs[SEEN_NOTIFICATIONS_KEY]?.let { raw ->
            raw.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
        } ?: emptySet()
    }

    // --- ESCRITURA ---

    suspend fun setTmdbUserEnabled(enabled: Boolean) {
        // setTmdbUserEnabledEdit receives the mutable preferences of this single transaction.
        context.dataStore.edit { setTmdbUserEnabledEdit(it, enabled) }
    }

    suspend fun setTmdbDataLanguage(langCode: String?) {
        context.dataStore.edit { setTmdbDataLanguageEdit(it, langCode) }
    }


    suspend fun saveRecentlyAddedLimit(limit: Int) {
        context.dataStore.edit { it[RECENTLY_ADDED_LIMIT_KEY] = limit }
    }

    suspend fun saveRecentlyWatchedLimit(limit: Int) {
        context.dataStore.edit { it[RECENTLY_WATCHED_LIMIT_KEY] = limit }
    }

    // Both values are set in one edit, so readers see the status and the day count change
    // together.
    suspend fun saveDeviceStatus(status: String, daysLeft: Int) {
        context.dataStore.edit { 
            it[DEVICE_STATUS_KEY] = status
            it[DEVICE_DAYS_LEFT_KEY] = daysLeft
        }
    }

    // Upserts by account name, treating a null name as empty: entries with the same name are
    // dropped and the new one is appended, so re-adding an account moves it to the end. Example:
    // [A, B, C] plus a new B gives [A, C, B].
    suspend fun addAccount(account: Account) {
        context.dataStore.edit { prefs ->
            val type = object : com.google.gson.reflect.TypeToken<List<Account>>() {}.type
            val currentList: MutableList<Account> = prefs[ACCOUNTS_KEY]?.let {
                gson.fromJson<List<Account>>(it, type).toMutableList()
            } ?: mutableListOf<Account>()

            // removeAll drops every match, not just the first, so duplicate names collapse into
            // the single account added next. A null name and an empty name count as the same.
            currentList.removeAll { (it.accountName ?: "") == (account.accountName ?: "") }
            currentList.add(account)
            
            prefs[ACCOUNTS_KEY] = gson.toJson(currentList)
        }
    }

    /**
     * Actualiza una cuenta existente sin destruir el historial de cuentas.
     */
    suspend fun updateAccount(account: Account) {
        context.dataStore.edit { prefs ->
            val type = object : com.google.gson.reflect.TypeToken<List<Account>>() {}.type
            val currentList: MutableList<Account> = prefs[ACCOUNTS_KEY]?.let {
                gson.fromJson<List<Account>>(it, type).toMutableList()
            } ?: mutableListOf<Account>()

            // Unlike addAccount, a match is replaced where it stands, which keeps the list order:
            // [A, B, C] with a new B becomes [A, B', C]. With no match, the account is appended.
            val index = currentList.indexOfFirst { (it.accountName ?: "") == (account.accountName ?: "") }
            if (index >= 0) {
                // Only the first entry with that name is replaced; any later duplicates stay as
                // they were.
                currentList[index] = account
            } else {
                currentList.add(account)
            }
            prefs[ACCOUNTS_KEY] = gson.toJson(currentList)
        }
    }

    /**
     * Sincroniza cuentas remotas con el almacenamiento local, 
     * preservando las cuentas locales existentes.
     */
    suspend fun syncRemoteAccounts(remoteAccounts: List<Account>) {
        context.dataStore.edit { prefs ->
            val type = object : com.google.gson.reflect.TypeToken<List<Account>>() {}.type
            // A missing key or a JSON null gives an empty starting list.
            val currentList = prefs[ACCOUNTS_KEY]?.let {
                gson.fromJson<List<Account>>(it, type) ?: emptyList()
            } ?: emptyList()

            // Mantener cuentas locales (que NO vienen de la nube)
            val localOnly = currentList.filter { !it.isRemote }
            
            // Combinar con las remotas recibidas
            val finalList = localOnly + remoteAccounts
            
            // The result is every account with isRemote false, in its old order, followed by
            // remoteAccounts as given. All previously stored remote accounts are replaced, so an
            // empty remote list removes them all. Names are not compared, so a remote account can
            // share a name with a local one.
            prefs[ACCOUNTS_KEY] = gson.toJson(finalList)
        }
    }

    // Entries are matched by accountName, with null treated as empty, while username only decides
    // whether the active login is cleared. If no account list is stored, the call changes nothing,
    // not even the session.
    suspend fun removeAccount(username: String, accountName: String? = null, serverUrl: String? = null) {
        context.dataStore.edit { prefs ->
            val accountsJson = prefs[ACCOUNTS_KEY]
            val currentUserJson = prefs[USER_INFO_KEY]
            val type = object : com.google.gson.reflect.TypeToken<List<Account>>() {}.type
            
            if (accountsJson != null) {
                val currentList: MutableList<Account> = gson.fromJson<List<Account>>(accountsJson, type).toMutableList()
                currentList.removeAll { (it.accountName ?: "") == (accountName ?: "") }
                prefs[ACCOUNTS_KEY] = gson.toJson(currentList)

                val currentUser = currentUserJson?.let { gson.fromJson(it, UserInfo::class.java) }

                // The login keys are deleted when the given username is the logged-in user, or
                // when no account is left. For example, removing the only saved account clears the
                // session no matter which user is active. With no stored user, only the empty-list
                // case applies. Section stamps and the active account name are kept.
                if (currentUser?.username == username || currentList.isEmpty()) {
                    prefs.remove(USER_INFO_KEY)
                    prefs.remove(SERVER_INFO_KEY)
                    prefs.remove(PASSWORD_KEY)
                    prefs.remove(LAST_UPDATE_KEY)
                }
            }
        }
    }

    // Field handling lives in savePanelConfigEdit; this wrapper only opens the transaction and
    // passes the arguments through.
    suspend fun savePanelConfig(
        appName: String?, 
        logoUrl: String?, 
        apiUrl: String?, 
        tmdbApiKey: String? = null, 
        tmdbLang: String? = null, 
        weatherApiKey: String? = null
    ) {
        context.dataStore.edit { prefs ->
            savePanelConfigEdit(prefs, appName, logoUrl, apiUrl, tmdbApiKey, tmdbLang, weatherApiKey)
        }
    }

    suspend fun saveUiMode(mode: Int) {
        context.dataStore.edit { it[UI_MODE_KEY] = mode }
    }

    suspend fun saveScalingFactor(factor: Float?) {
        context.dataStore.edit { 
            if (factor == null) it.remove(SCALING_FACTOR_KEY)
            else it[SCALING_FACTOR_KEY] = factor 
        }
    }

    suspend fun saveSortOrder(order: Int) {
        context.dataStore.edit { it[SORT_ORDER_KEY] = order }
    }

    // Overwrites the user, server and password together in one transaction; the account list is
    // not touched here.
    suspend fun saveSession(userInfo: UserInfo, serverInfo: ServerInfo, rawPass: String, accountName: String? = null) {
        context.dataStore.edit { prefs ->
            prefs[USER_INFO_KEY] = gson.toJson(userInfo)
            prefs[SERVER_INFO_KEY] = gson.toJson(serverInfo)
            prefs[PASSWORD_KEY] = rawPass
            // A null account name leaves the previously active name in place instead of clearing
            // it.
            accountName?.let { prefs[ACTIVE_ACCOUNT_NAME_KEY] = it }
        }
    }

    // The general stamp is written through saveUpdateTimestampEdit, while the section stamps below
    // are written directly as decimal strings.
    suspend fun saveUpdateTimestamp(timestamp: Long) {
        context.dataStore.edit { saveUpdateTimestampEdit(it, timestamp) }
    }

    suspend fun saveUpdateLiveTimestamp(timestamp: Long) {
        context.dataStore.edit { it[LAST_UPDATE_LIVE_KEY] = timestamp.toString() }
    }

    suspend fun saveUpdateVodTimestamp(timestamp: Long) {
        context.dataStore.edit { it[LAST_UPDATE_VOD_KEY] = timestamp.toString() }
    }

    suspend fun saveUpdateSeriesTimestamp(timestamp: Long) {
        context.dataStore.edit { it[LAST_UPDATE_SERIES_KEY] = timestamp.toString() }
    }

    // Logs out and resets the UI mode and sort order to unset. Keys not listed here survive, such
    // as the accounts list, weather, parental, device, scaling and list-limit values.
    suspend fun clearSession() {
        context.dataStore.edit { prefs ->
            prefs.remove(USER_INFO_KEY)
            prefs.remove(SERVER_INFO_KEY)
            prefs.remove(PASSWORD_KEY)
            prefs.remove(LAST_UPDATE_KEY)
            prefs.remove(LAST_UPDATE_LIVE_KEY)
            prefs.remove(LAST_UPDATE_VOD_KEY)
            prefs.remove(LAST_UPDATE_SERIES_KEY)
            prefs.remove(ACTIVE_ACCOUNT_NAME_KEY)
            prefs.remove(UI_MODE_KEY)
            prefs.remove(SORT_ORDER_KEY)
        }
    }

    // All four weather fields are written in one edit, so weatherData never mixes an old
    // temperature with a new city. iconCode takes its default when the caller omits it.
    suspend fun saveWeather(temp: String, city: String, timestamp: Long, iconCode: String = "1000") {
        context.dataStore.edit { prefs ->
            prefs[WEATHER_TEMP_KEY] = temp
            prefs[WEATHER_CITY_KEY] = city
            prefs[WEATHER_TIME_KEY] = timestamp.toString()
            prefs[WEATHER_ICON_CODE_KEY] = iconCode
        }
    }

    suspend fun saveParentalPin(pin: String) {
        context.dataStore.edit { it[PARENTAL_PIN_KEY] = pin }
    }

    suspend fun saveParentalEditProtected(enabled: Boolean) {
        context.dataStore.edit { it[PARENTAL_EDIT_PROTECTED_KEY] = enabled }
    }

    suspend fun saveParentalSettingsProtected(enabled: Boolean) {
        context.dataStore.edit { it[PARENTAL_SETTINGS_PROTECTED_KEY] = enabled }
    }

    // Replaces the whole stored set, so a caller adding one ID must pass the union with the IDs
    // already seen. Example: {3, 7} is stored as "3,7", and seenNotificationIds reads it back as
    // {3, 7}.
    suspend fun saveSeenNotificationIds(ids: Set<Int>) {
        context.dataStore.edit { 
            it[SEEN_NOTIFICATIONS_KEY] = ids.joinToString(",")
        }
    }

    // --- getX() forms of the flows above (JvmName: a property's getter already has that name) ---

    @JvmName("userInfoFlow") fun getUserInfo() = userInfo
    // Each of these functions returns the Flow instance held in its property rather than building
    // a new flow per call.
    @JvmName("serverInfoFlow") fun getServerInfo() = serverInfo
    @JvmName("rawPasswordFlow") fun getRawPassword() = rawPassword
    @JvmName("activeAccountNameFlow") fun getActiveAccountName() = activeAccountName
    @JvmName("accountsFlow") fun getAccounts() = accounts
    @JvmName("tmdbApiKeyFlow") fun getTmdbApiKey() = tmdbApiKey
    @JvmName("tmdbLanguageFlow") fun getTmdbLanguage() = tmdbLanguage
    @JvmName("tmdbUserEnabledFlow") fun getTmdbUserEnabled() = tmdbUserEnabled
    @JvmName("tmdbDataLanguageFlow") fun getTmdbDataLanguage() = tmdbDataLanguage
    @JvmName("lastUpdateLiveTimestampFlow") fun getLastUpdateLiveTimestamp() = lastUpdateLiveTimestamp
    @JvmName("lastUpdateVodTimestampFlow") fun getLastUpdateVodTimestamp() = lastUpdateVodTimestamp
    @JvmName("lastUpdateSeriesTimestampFlow") fun getLastUpdateSeriesTimestamp() = lastUpdateSeriesTimestamp
    @JvmName("uiModeFlow") fun getUiMode() = uiMode
    @JvmName("scalingFactorFlow") fun getScalingFactor() = scalingFactor
    @JvmName("weatherTempFlow") fun getWeatherTemp() = weatherTemp
    @JvmName("weatherCityFlow") fun getWeatherCity() = weatherCity
    @JvmName("weatherIconCodeFlow") fun getWeatherIconCode() = weatherIconCode
    @JvmName("parentalPinFlow") fun getParentalPin() = parentalPin
    @JvmName("parentalEditProtectedFlow") fun getParentalEditProtected() = parentalEditProtected
    @JvmName("parentalSettingsProtectedFlow") fun getParentalSettingsProtected() = parentalSettingsProtected
    @JvmName("deviceStatusFlow") fun getDeviceStatus() = deviceStatus
    @JvmName("deviceDaysLeftFlow") fun getDeviceDaysLeft() = deviceDaysLeft
    @JvmName("recentlyAddedLimitFlow") fun getRecentlyAddedLimit() = recentlyAddedLimit
    @JvmName("recentlyWatchedLimitFlow") fun getRecentlyWatchedLimit() = recentlyWatchedLimit
}
