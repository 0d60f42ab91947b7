/*
 * Shows the logo on a dark gradient while a one-time effect waits 1.5 seconds and then routes by
 * the stored session. It reads the current account list and user info from the view model's
 * session manager. A session with a non-blank username is checked against the server through the
 * view model. A valid session leads to the dashboard; any other case leads to the accounts screen.
 */
package com.os.player.ui.screens.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.os.player.R
import com.os.player.ui.viewmodel.LoginViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

@Composable
fun SplashScreen(
    onNavigateToLogin: () -> Unit,
    onNavigateToDashboard: () -> Unit,
    onNavigateToAccounts: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel()
) {
    // Keyed on Unit, the effect starts once when the screen enters composition and not again on
    // recomposition, so navigation fires once; leaving composition cancels it.
    LaunchedEffect(Unit) {
        delay(1500)
        
        // first() takes only the current value of each flow and does not keep collecting.
        val accounts = viewModel.sessionManager.accounts.first()
        val userInfo = viewModel.sessionManager.userInfo.first()
        val savedUsername = userInfo?.username
        
        // An empty account list, null user info or blank username skips the server check entirely.
        if (accounts.isNotEmpty() && userInfo != null && savedUsername != null && savedUsername.isNotBlank()) {
            // We have a saved session, check it against the server
            val isValid = viewModel.validateSession()
            if (isValid) {
                onNavigateToDashboard()
            } else {
                // For Splash, we want to show the account screen with an error
                viewModel.setInitialError("Bağlantı kurulamadı veya bilgilerinizi kontrol edin")
                onNavigateToAccounts()
            }
        } else {
            // No usable session: go to Account selection screen
            onNavigateToAccounts()
        }
    }

    // The logo is drawn at once, while the effect is still waiting.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF16213E), // Koyu mavi-siyah
                        Color(0xFF0F1923),
                        Color(0xFF0A0A0F)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.os_player_logo),
            contentDescription = "OS Player",
            modifier = Modifier.size(200.dp)
        )
    }
}
