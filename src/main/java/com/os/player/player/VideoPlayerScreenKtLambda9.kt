package com.os.player.player

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

/**
 * Holds all values, callbacks and focus requesters. The four changed words go to
 * videoPlayerLambda9 unchanged.
 */
class VideoPlayerScreenKtLambda9(private val text: String, private val color1: Long, private val color2: Long, private val enabled: Boolean, private val requester: FocusRequester, private val elevation: Float, private val count: Int, private val selected: Boolean, private val focused: Boolean, private val playing: Boolean, private val onClick: () -> Unit, private val onLongClick: () -> Unit, private val onDoubleClick: () -> Unit, private val timeMs: Long?, private val onSeek: (Int) -> Unit, private val onFullscreen: () -> Unit, private val onSettings: () -> Unit, private val onCast: () -> Unit, private val onPrevious: () -> Unit, private val onNext: () -> Unit, private val onMore: () -> Unit, private val onHide: () -> Unit, private val onVolume: (Int) -> Unit, private val muted: Boolean, private val onSpeed: (Float) -> Unit, private val focusLeft: FocusRequester, private val focusRight: FocusRequester, private val showControls: Boolean, private val changed0: Int, private val changed1: Int, private val changed2: Int, private val changed3: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Arguments must keep videoPlayerLambda9's parameter order. Many neighbours share a type,
        // such as the () -> Unit callbacks, so a swap still compiles.
        return videoPlayerLambda9(text, color1, color2, enabled, requester, elevation, count, selected, focused, playing, onClick, onLongClick, onDoubleClick, timeMs, onSeek, onFullscreen, onSettings, onCast, onPrevious, onNext, onMore, onHide, onVolume, muted, onSpeed, focusLeft, focusRight, showControls, changed0, changed1, changed2, changed3, p1 as Composer, p2 as Int)
    }
}
