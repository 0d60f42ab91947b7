/*
 * Builds a WeatherInfo from the given fields and stores it in the view model's _weatherInfo value.
 */
package com.os.player.ui.viewmodel

internal class WeatherInfoUpdater(private val viewModel: HomeViewModel) {
    suspend fun update(temp: String?, icon: String?, desc: String?) {
        // If temp or icon is missing, the previous weather stays unchanged; desc fills the city
        // field, and a null desc gives an empty string.
        if (temp != null && icon != null) {
            viewModel._weatherInfo.value = HomeViewModel.WeatherInfo(temp = temp, city = desc ?: "", icon = icon)
        }
    }
}
