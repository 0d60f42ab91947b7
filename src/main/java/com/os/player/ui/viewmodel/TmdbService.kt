package com.os.player.ui.viewmodel

/**
 * The TMDB languages last read from the session: the panel's language and the user's data
 * language, each "es-ES" when none is stored.
 */
object TmdbService {
    var language: String = "es-ES"
    var dataLanguage: String = "es-ES"
}
