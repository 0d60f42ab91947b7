package com.os.player.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.os.player.ui.screens.live_tv.LiveTvScreen
import com.os.player.ui.viewmodel.HomeViewModel

@Composable
fun LiveTvRoute(homeViewModel: HomeViewModel, navController: NavHostController) {
    LiveTvScreen(viewModel = homeViewModel, onBack = { navController.popBackStack() })
}
