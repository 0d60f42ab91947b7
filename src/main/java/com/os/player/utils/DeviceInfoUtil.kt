package com.os.player.utils

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import java.security.MessageDigest

/**
 * Cihaz bilgilerini toplamak ve cihaz anahtarı üretmek için util.
 */
object DeviceInfoUtil {

    /**
     * Kullanıcı tarafından okunabilir, 6 karakterlik bir cihaz anahtarı üretir.
     * Anahtar, UltraStableDeviceId ile elde edilen cihaz kimliğinden türetilir.
     */
    fun generateDeviceKey(context: Context): String {
        // Hashing adds no random input, so the same device id always gives the same key.
        val deviceHash = UltraStableDeviceId.generate(context)
        
        // SHA-256 hash'inin ilk 6 karakteri büyük harfe çevrilerek alınır (örn: "A1B2C3")
        val deviceKey = sha256("$deviceHash-$deviceHash-DEVICE_SALT_PLACEHOLDER").substring(0, 6).uppercase()
        
        // Six hex digits allow 16^6 = 16,777,216 keys, so two devices can share one.
        return deviceKey
    }

    /**
     * Cihaz bilgilerini JSON formatında döner.
     */
    fun getDeviceInfoJson(context: Context): String {
        val stableId = UltraStableDeviceId.generate(context)
        val deviceInfo = mapOf(
            "mac" to stableId,
            "hostname" to Build.DEVICE,
            "os" to "Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})",
            "cpu" to (Build.SUPPORTED_ABIS.firstOrNull() ?: "Unknown"),
            "board" to Build.BOARD,
            "model" to Build.MODEL,
            "manufacturer" to Build.MANUFACTURER
        )
        // Map keys become the JSON field names, and every value is a string.
        return Gson().toJson(deviceInfo)
    }

    /**
     * Returns 64 lowercase hex characters, two per byte of the UTF-8 input.
     */
    private fun sha256(input: String): String {
        return MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
