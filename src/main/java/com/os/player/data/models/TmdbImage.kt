/*
 * One TMDB image: its iso_639_1 language code and file path.
 */
package com.os.player.data.models

import com.google.gson.annotations.SerializedName

data class TmdbImage(
    @SerializedName("iso_639_1") val iso: String? = null,
    @SerializedName("file_path") val filePath: String? = null
)
