package com.os.player.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.os.player.ui.screens.series.SeriesScreen
import com.os.player.ui.viewmodel.HomeViewModel

/** The "series" destination: the series screen, whose Back returns to the previous screen. */
@Composable
fun SeriesRoute(homeViewModel: HomeViewModel, navController: NavHostController) {
    SeriesScreen(homeViewModel, onBack = { navController.popBackStack() })
}
