package com.os.player.ui.screens.series

// ── EDIT ALT MODLARI ──
enum class SeriesEditSubMode { NONE, HIDE_CATEGORY, MOVE_CATEGORY, LOCK_CATEGORY }
