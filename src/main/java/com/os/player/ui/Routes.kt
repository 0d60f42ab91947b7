package com.os.player.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.os.player.ui.screens.movies.MoviesScreen
import com.os.player.ui.viewmodel.HomeViewModel

@Composable
fun MoviesRoute(homeViewModel: HomeViewModel, navController: NavHostController) {
    MoviesScreen(viewModel = homeViewModel, onBack = { navController.popBackStack() })
}
