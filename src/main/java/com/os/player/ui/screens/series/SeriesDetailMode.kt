package com.os.player.ui.screens.series

// ── DETAY MODU (Ana Bilgi <-> Bölümler arası geçiş) ──
enum class SeriesDetailMode { MAIN_INFO, BOLUMLER }
