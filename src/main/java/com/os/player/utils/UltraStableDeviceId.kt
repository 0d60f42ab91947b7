/*
 * Produces a device identifier in MAC-address form. generate first looks for an eth0 or wlan0 MAC,
 * read from sysfs and then from NetworkInterface, and returns it uppercased. Failing that, it
 * hashes the Widevine DRM device-unique id, or a Build and display fingerprint, with SHA-256 and
 * keeps the first 12 hex digits. The MAC and DRM lookups catch exceptions and return null, so
 * generate falls through to the next source. isEmulator is a separate check that matches Build
 * string fields.
 */
package com.os.player.utils

import android.content.Context
import android.media.MediaDrm
import android.os.Build
import java.io.File
import java.net.NetworkInterface
import java.security.MessageDigest
import java.util.UUID

object UltraStableDeviceId {

    private val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)

    // Prefers the real MAC address; otherwise derives a MAC-like id from the Widevine id or a hardware fingerprint.
    fun generate(context: Context): String {
        getMac()?.let {
            if (it.isNotBlank()) return it.uppercase()
        }
        val widevineId = getWidevineId()
        // For example, a hash starting "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6", 17 characters
        // shaped like a MAC.
        return sha256(widevineId ?: hardwareFingerprint(context))
            .uppercase().take(12).chunked(2).joinToString(":")
    }

    private fun getMac(): String? {
        try {
            File("/sys/class/net/eth0/address").takeIf { it.exists() && it.canRead() }
                ?.readText()?.trim()?.takeIf { it.isNotBlank() }
                ?.let { return it }
        } catch (_: Exception) {}
        try {
            File("/sys/class/net/wlan0/address").takeIf { it.exists() && it.canRead() }
                ?.readText()?.trim()?.takeIf { it.isNotBlank() }
                ?.let { return it }
        } catch (_: Exception) {}
        return try {
            NetworkInterface.getNetworkInterfaces().asSequence()
                .firstNotNullOfOrNull { ni ->
                    if (ni.name.equals("eth0", true) || ni.name.equals("wlan0", true)) {
                        // Kotlin bytes are signed, but %02X still prints each one, negative ones
                        // included, as two uppercase hex digits. An interface with no hardware
                        // address gives null, so the search moves on.
                        ni.hardwareAddress?.joinToString(":") { b -> "%02X".format(b) }
                    } else null
                }
        } catch (_: Exception) { null }
    }

    private fun getWidevineId(): String? {
        var mediaDrm: MediaDrm? = null
        return try {
            mediaDrm = MediaDrm(WIDEVINE_UUID)
            mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
                .joinToString("") { b -> "%02x".format(b) }
        } catch (_: Exception) { null } finally {
            // Release runs even when the property read throws, so the DRM object is not left open.
            try { mediaDrm?.release() } catch (_: Exception) {}
        }
    }

    private fun hardwareFingerprint(context: Context): String {
        val dm      = context.resources.displayMetrics
        val screen  = "${dm.widthPixels}x${dm.heightPixels}"
        val abi     = Build.SUPPORTED_ABIS.joinToString(",")
        return "${Build.BRAND}|${Build.MODEL}|${Build.MANUFACTURER}|${Build.DEVICE}|" +
                "${Build.BOARD}|${Build.HARDWARE}|$abi|$screen|${Build.VERSION.SDK_INT}"
    }

    private fun sha256(input: String): String {
        val bytes  = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        return bytes.joinToString("") { b -> "%02x".format(b) }
    }

    /**
     * The substring checks are case-sensitive, so "Generic" would not match "generic".
     */
    fun isEmulator(): Boolean = (Build.FINGERPRINT.contains("generic") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK") ||
            Build.MANUFACTURER.contains("Genymotion") ||
            Build.BRAND.contains("generic"))
}
