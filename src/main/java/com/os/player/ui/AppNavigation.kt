package com.os.player.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.os.player.ui.components.UpdateDialog
import com.os.player.ui.utils.LocalScalingFactor
import com.os.player.ui.viewmodel.HomeViewModel
import com.os.player.ui.viewmodel.SettingsViewModel
import com.os.player.utils.PackageUtils
import kotlinx.coroutines.delay

@Composable
fun AppNavigation(navController: NavHostController = rememberNavController()) {
    // Obtained here and passed into several routes, so those screens share one HomeViewModel
    // instance.
    val homeViewModel: HomeViewModel = hiltViewModel()
    val settingsViewModel: SettingsViewModel = hiltViewModel()
    val scalingFactor = LocalScalingFactor.current
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    
    val isCheckingUpdate by settingsViewModel.isCheckingUpdate.collectAsState()
    val hasShownUpdatePopup by settingsViewModel.hasShownUpdatePopup.collectAsState()
    val showUpdatePopup = remember { mutableStateOf(false) }
    
    // Keyed on the route, so it restarts on every navigation. A route change within the 1000 ms
    // delay cancels the pending check. Splash is skipped so the check starts only after leaving
    // it.
    LaunchedEffect(currentRoute) {
        if (currentRoute != null && currentRoute != "splash") {
            delay(1000)
            settingsViewModel.checkForUpdatesOnce()
        }
    }

    // An empty dialog with a no-op dismiss blocks touch and back input while the update check
    // runs. It is hidden once the update popup takes over.
    if (isCheckingUpdate && !showUpdatePopup.value) {
        Dialog(onDismissRequest = { }) {
        }
    }
    
    val latestApkInfo by settingsViewModel.latestApkInfo.collectAsState()
    val downloadProgress by settingsViewModel.downloadProgress.collectAsState()
    val updateMessage by settingsViewModel.updateMessage.collectAsState()
    
    // Runs again whenever latestApkInfo changes. It reads hasShownUpdatePopup at that moment, so a
    // dismissed popup is not reopened by a later emission.
    LaunchedEffect(latestApkInfo) {
        latestApkInfo?.version?.let { latestVersion ->
            if (PackageUtils.isCurrentVersionOlder("1.1.0", latestVersion)) {
                if (!hasShownUpdatePopup) {
                    showUpdatePopup.value = true
                }
            }
        }
    }
    
    if (showUpdatePopup.value && latestApkInfo != null) {
        UpdateDialog(
            version = latestApkInfo!!.version ?: "",
            message = updateMessage,
            downloadProgress = downloadProgress,
            scalingFactor = scalingFactor,
            onUpdateClick = {
                latestApkInfo!!.downloadUrl?.let { url ->
                    settingsViewModel.downloadAndInstall(url)
                }
            },
            onCancelClick = {
                showUpdatePopup.value = false
                settingsViewModel.markUpdatePopupShown()
            }
        )
    }

    // Collects for the whole life of this composable. popUpTo(0) with inclusive clears the entire
    // back stack, so back cannot return to screens from before logout.
    LaunchedEffect(Unit) {
        homeViewModel.logoutEvent.collect {
            navController.navigate("dashboard") { popUpTo(0) { inclusive = true } }
        }
    }

    NavHost(navController = navController, startDestination = "splash") {
        composable("splash") {
            SplashRoute(navController)
        }
        // All four arguments are nullable with null defaults, so navigating to plain "login" also
        // matches this route.
        composable(
            "login?name={name}&user={user}&pass={pass}&url={url}",
            arguments = listOf(
                navArgument("name") { nullable = true; defaultValue = null },
                navArgument("user") { nullable = true; defaultValue = null },
                navArgument("pass") { nullable = true; defaultValue = null },
                navArgument("url") { nullable = true; defaultValue = null }
            )
        ) {
            LoginRoute(navController)
        }
        composable("dashboard") {
            DashboardRoute(homeViewModel, navController)
        }
        composable("live_tv") {
            // LiveTvRoute(homeViewModel, navController) // TODO route lands with its screen
        }
        composable("movies") {
            MoviesRoute(homeViewModel, navController)
        }
        composable("series") {
            SeriesRoute(homeViewModel, navController)
        }
        composable("search") {
            // SearchRoute(navController) // TODO route lands with its screen
        }
        composable("settings") {
            // SettingsRoute(navController) // TODO route lands with its screen
        }
        composable("account_manager") {
            AccountManagerRoute(homeViewModel, navController)
        }
        composable("profile") {
            ProfileRoute(homeViewModel, navController)
        }
    }
}
