/*
 * Compares dotted version strings and launches the system package installer for a downloaded APK.
 * Version comparison works segment by segment on integers. Installation turns the file into a
 * content URI through the app's FileProvider and checks that some activity can handle the install
 * intent. It reports success or failure as a Boolean instead of throwing.
 */
package com.os.player.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File

object PackageUtils {
    private const val TAG = "PackageUtils"

    /**
     * Semantic versiyon karşılaştırması.
     * @return true eğer [installed] < [latest]
     */
    fun isCurrentVersionOlder(installed: String, latest: String): Boolean {
        // Segments that are not plain integers are dropped, so "1.2-beta" becomes [1] and any
        // later segments shift left.
        val currentParts = installed.trim().split(".").mapNotNull { it.toIntOrNull() }
        val latestParts = latest.trim().split(".").mapNotNull { it.toIntOrNull() }
        val maxLength = maxOf(currentParts.size, latestParts.size)

        for (i in 0 until maxLength) {
            // Missing segments count as 0, so "1.2" against "1.2.1" compares 0 < 1 at index 2 and
            // returns true, while "1.10" against "1.9" returns false since 10 > 9.
            val c = currentParts.getOrElse(i) { 0 }
            val l = latestParts.getOrElse(i) { 0 }
            if (c < l) return true
            if (c > l) return false
        }
        // Equal versions, including two empty ones, are not treated as older.
        return false
    }
    /**
     * APK dosyasını kurmak için sistem kurulum intent'ini başlatır.
     * @param context Uygulama context'i
     * @param apkFile İndirilen APK dosyası
     * @return Kurulum başarıyla başlatıldıysa true, değilse false
     */
    fun installApk(context: Context, apkFile: File): Boolean {
        if (!apkFile.exists()) {
            Log.e(TAG, "APK dosyası bulunamadı: ${apkFile.absolutePath}")
            return false
        }

        return try {
            // getUriForFile throws if no provider has this authority or the file lies outside its
            // configured paths, and the catch below turns that into false.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                apkFile
            )

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            val resolveInfoList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.queryIntentActivities(
                    intent,
                    PackageManager.ResolveInfoFlags.of(0L)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.queryIntentActivities(intent, 0)
            }

            if (resolveInfoList.isNotEmpty()) {
                context.startActivity(intent)
                Log.i(TAG, "APK kurulum Intent başlatıldı: ${apkFile.name}")
                true
            } else {
                Log.e(TAG, "APK yükleyici bulunamadı")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "APK kurulumu başlatılamadı: ${e.message}", e)
            false
        }
    }
}
