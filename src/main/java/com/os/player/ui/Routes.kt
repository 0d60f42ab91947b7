package com.os.player.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.os.player.ui.screens.accounts.AccountManagerScreen
import com.os.player.ui.screens.home.DashboardScreen
import com.os.player.ui.screens.login.LoginScreen
import com.os.player.ui.screens.movies.MoviesScreen
import com.os.player.ui.screens.profile.ProfileScreen
import com.os.player.ui.screens.series.SeriesScreen
import com.os.player.ui.screens.splash.SplashScreen
import com.os.player.ui.viewmodel.HomeViewModel
import com.os.player.ui.viewmodel.LoginUiState
import com.os.player.ui.viewmodel.LoginViewModel

/**
 * One LoginViewModel for the activity: the splash leaves a failed session's error in it for the
 * account list, and the login form shares it, so the panel config and device registration run once.
 */
@Composable
private fun activityLoginViewModel(): LoginViewModel = hiltViewModel(LocalContext.current as ComponentActivity)

@Composable
fun SplashRoute(navController: NavHostController) {
    // The splash leaves the back stack, so Back does not return to it.
    val leaveSplashFor = { route: String -> navController.navigate(route) { popUpTo("splash") { inclusive = true } } }
    SplashScreen(
        onNavigateToLogin = { leaveSplashFor("login") },
        onNavigateToDashboard = { leaveSplashFor("dashboard") },
        onNavigateToAccounts = { leaveSplashFor("account_manager") },
        viewModel = activityLoginViewModel()
    )
}

@Composable
fun LoginRoute(navController: NavHostController) {
    val viewModel = activityLoginViewModel()
    // Read once: while the screen leaves, the current entry is already the next one.
    val arguments = remember { navController.currentBackStackEntry?.arguments }
    // A plain "login" (all null) clears the form, an account's route fills it in.
    LaunchedEffect(Unit) {
        viewModel.setInitialData(
            arguments?.getString("name"),
            arguments?.getString("user"),
            arguments?.getString("pass"),
            arguments?.getString("url")
        )
    }
    LoginScreen(
        viewModel = viewModel,
        // The new session starts from the dashboard, with nothing to go back to.
        onLoginSuccess = { navController.navigate("dashboard") { popUpTo(0) { inclusive = true } } },
        onNavigateToAccounts = { navController.navigate("account_manager") { popUpTo("account_manager") { inclusive = true } } }
    )
}

@Composable
fun AccountManagerRoute(homeViewModel: HomeViewModel, navController: NavHostController) {
    val loginViewModel = activityLoginViewModel()
    // The error that the splash (or a failed login) left is shown here once.
    val pendingError = remember { (loginViewModel.uiState.value as? LoginUiState.Error)?.message }
    LaunchedEffect(Unit) { loginViewModel.resetState() }
    AccountManagerScreen(
        viewModel = homeViewModel,
        onNavigate = { route -> navController.navigate(route) },
        initialError = pendingError
    )
}

@Composable
fun ProfileRoute(homeViewModel: HomeViewModel, navController: NavHostController) {
    ProfileScreen(onBack = { navController.popBackStack() }, viewModel = homeViewModel)
}

@Composable
fun MoviesRoute(homeViewModel: HomeViewModel, navController: NavHostController) {
    MoviesScreen(viewModel = homeViewModel, onBack = { navController.popBackStack() })
}

@Composable
fun DashboardRoute(homeViewModel: HomeViewModel, navController: NavHostController) {
    DashboardScreen(viewModel = homeViewModel, onNavigate = { route -> navController.navigate(route) })
}

/** The "series" destination: the series screen, whose Back returns to the previous screen. */
@Composable
fun SeriesRoute(homeViewModel: HomeViewModel, navController: NavHostController) {
    SeriesScreen(homeViewModel, onBack = { navController.popBackStack() })
}
