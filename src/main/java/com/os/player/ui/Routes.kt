package com.os.player.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.os.player.ui.screens.settings.SettingsScreen

@Composable
fun SettingsRoute(navController: NavHostController) {
    // The activity's view models, the ones AppNavigation holds: an update found here drives its
    // popup, and a TMDB language change clears the names the other screens show.
    val activity = LocalContext.current as ComponentActivity
    SettingsScreen(
        viewModel = hiltViewModel(activity),
        homeViewModel = hiltViewModel(activity),
        onBack = { navController.popBackStack() }
    )
}
