package com.os.player.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.os.player.ui.screens.home.DashboardScreen
import com.os.player.ui.viewmodel.HomeViewModel

@Composable
fun DashboardRoute(homeViewModel: HomeViewModel, navController: NavHostController) {
    DashboardScreen(viewModel = homeViewModel, onNavigate = { route -> navController.navigate(route) })
}
