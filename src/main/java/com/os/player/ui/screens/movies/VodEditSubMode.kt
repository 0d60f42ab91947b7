/*
 * Enumerates category edit sub-modes: none, hide, move or lock.
 */
package com.os.player.ui.screens.movies

enum class VodEditSubMode { NONE, HIDE_CATEGORY, MOVE_CATEGORY, LOCK_CATEGORY }
