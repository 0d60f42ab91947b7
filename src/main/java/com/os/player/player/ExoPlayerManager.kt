/*
 * An empty class that Hilt can inject, built with no dependencies.
 */
package com.os.player.player

import javax.inject.Inject

class ExoPlayerManager @Inject constructor()
