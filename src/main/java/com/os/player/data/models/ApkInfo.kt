/*
 * Describes an APK version and its download URL; size defaults to 0.
 */
package com.os.player.data.models

data class ApkInfo(
    val version: String? = null,
    val downloadUrl: String? = null,
    val size: Long = 0L
)
