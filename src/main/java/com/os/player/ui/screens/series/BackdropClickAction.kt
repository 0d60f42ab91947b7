/*
 * Sends the full-size image URL for one backdrop to the change callback when invoked, for example
 * on a click.
 */
package com.os.player.ui.screens.series

import com.os.player.data.models.TmdbImage

internal class BackdropClickAction(private val onBackdropChange: (String) -> Unit, private val img: TmdbImage) : Function0<Unit> {
    override fun invoke() {
        onBackdropChange("${NetworkConstants.TMDB_IMAGE_BASE}original${img.filePath}")
    }
}
