package com.os.player.ui.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.os.player.data.api.PanelApi
import com.os.player.data.local.SessionManager
import com.os.player.data.models.Notification
import com.os.player.data.repository.HomeRepository
import com.os.player.utils.DeviceInfoUtil
import com.os.player.utils.UltraStableDeviceId
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class HomeViewModel(
    private val homeRepository: HomeRepository,
    private val sessionManager: SessionManager,
    private val panelApi: PanelApi,
    private val context: Context
) : ViewModel() {

    private val _weatherInfo = MutableStateFlow<WeatherInfo?>(null)

    private val _notifications = MutableStateFlow<List<Notification>>(emptyList())
    private val _unreadCount = MutableStateFlow(0)

    private fun fetchRegionalWeather(force: Boolean) {
        viewModelScope.launch {
            try {
                val currentTime = System.currentTimeMillis()
                // Kayıtlı zaman damgası okunur ama güncellemeyi engellemez
                sessionManager.weatherTimestamp.first()
                
                // Kutu her açılışta güncellenir.
                // Ancak ağ hazır olduğundan emin olmak için bekle
                var retryCount = 0
                while (!isNetworkReady() && retryCount < 10) {
                    delay(500)
                    retryCount++
                }

                if (!isNetworkReady()) {
                    Log.w("HomeViewModel", "Ağ hazır değil, hava durumu güncellemesi atlandı. Mevcut önbellek korunuyor.")
                    return@launch
                }
                    Log.d("HomeViewModel", "Hava durumu API'den güncelleniyor (Her açılışta otomatik)...")
                    
                    // Panelden gelen anahtarı kullan, yoksa varsayılanı dene
                    val savedKey = sessionManager.panelWeatherApiKey.first() ?: "YOUR_WEATHERAPI_KEY"
                    Log.d("HomeViewModel", "Kullanılan WeatherAPI Anahtarı: ****")
                    
                    // Konum için auto:ip kullan
                    val response = homeRepository.fetchWeather(savedKey, "auto:ip")
                    
                    if (response == null) {
                        Log.e("HomeViewModel", "WeatherAPI Yanıt Dönmedi (null)")
                        return@launch
                    }

                    val current = response.getAsJsonObject("current")
                    val location = response.getAsJsonObject("location")

                    if (current != null && location != null) {
                        val temp = current.get("temp_c")?.asDouble?.toInt()?.toString() ?: "--"
                        val city = location.get("name")?.asString ?: "BELİRSİZ"
                        val region = location.get("region")?.asString
                        
                        val conditionObj = current.get("condition")?.takeIf { !it.isJsonNull }?.asJsonObject
                        var iconUrl = conditionObj?.get("icon")?.takeIf { !it.isJsonNull }?.asString ?: ""
                        if (iconUrl.startsWith("//")) {
                            iconUrl = "https:$iconUrl"
                        }
                        
                        // Konumu daha detaylı ve net hale getir (Eğer bölge ile şehir farklıysa)
                        val displayLocation = if (!region.isNullOrBlank() && !region.equals(city, ignoreCase = true)) {
                            "${city.uppercase()}, ${region.uppercase()}"
                        } else {
                            city.uppercase()
                        }
                        
                        // Geçersiz veri kontrolü — API boş/hatalı cevap verirse önbelleği bozma
                        if (temp != "--" && city.isNotBlank() && !city.equals("BELİRSİZ", ignoreCase = true)) {
                            Log.d("HomeViewModel", "WeatherAPI Başarılı: $displayLocation ${temp}°C, Icon: $iconUrl")
                            sessionManager.saveWeather(temp, displayLocation, currentTime, iconUrl)
                            _weatherInfo.value = WeatherInfo(temp, displayLocation, iconUrl)
                        } else {
                            Log.w("HomeViewModel", "Geçersiz/boş hava durumu verisi (temp=$temp, name=$city). Önbellek korunuyor.")
                        }
                } else {
                    Log.e("HomeViewModel", "WeatherAPI Yanıtı Beklenen Yapıda Değil: $response")
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Hava Durumu Hatası: ${e.message}")
                e.printStackTrace()
                if (_weatherInfo.value == null) _weatherInfo.value = WeatherInfo("--", "HATA")
            }
        }
    }

    private suspend fun refreshPanelConfig() {
        val deviceId = UltraStableDeviceId.generate(context)
        val deviceKey = DeviceInfoUtil.generateDeviceKey(context)

        // 1. App Config (Panel URL, logo, anahtarlar vb. güncelleme)
        try {
            val config = panelApi.getAppConfig(deviceId, deviceKey, deviceId)
            if (config.success) {
                // apiUrl protokolsüz gelebilir — normalize et
                val rawApiUrl = config.apiUrl ?: ""
                val normalizedPanelUrl = if (rawApiUrl.isNotBlank() && !rawApiUrl.startsWith("http")) "http://$rawApiUrl" else rawApiUrl

                sessionManager.savePanelConfig(
                    appName = config.appName,
                    logoUrl = config.appLogoUrl,
                    panelUrl = normalizedPanelUrl,
                    tmdbApiKey = config.tmdbApiKey,
                    tmdbLang = config.tmdbLanguage,
                    weatherApiKey = config.weatherApiKey
                )
                Log.d("HomeViewModel", "Panel config güncellendi: panelUrl=$normalizedPanelUrl")
            }
        } catch (e: Exception) {
            Log.e("HomeViewModel", "getAppConfig hatasi", e)
        }

        // 2. Duyurular
        try {
            val announcements = panelApi.getAnnouncements()
            val mapped = announcements.mapIndexed { index, dto ->
                com.os.player.data.models.Notification(
                    id = dto.createdAt?.hashCode() ?: index,
                    title = dto.title ?: "Duyuru",
                    content = dto.content ?: "",
                    date = dto.createdAt ?: ""
                )
            }
            _notifications.value = mapped
            
            val seenIds = sessionManager.seenNotificationIds.first()
            val unreadCount = mapped.count { it.id !in seenIds }
            _unreadCount.value = unreadCount
            
        } catch (e: Exception) {
            Log.e("HomeViewModel", "Duyurular alinmadi", e)
        }
    }
}
