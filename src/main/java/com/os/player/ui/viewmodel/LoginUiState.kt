/*
 * States of the login flow, with Error carrying a message to show.
 */
package com.os.player.ui.viewmodel

sealed class LoginUiState {
    object Idle : LoginUiState()
    object Loading : LoginUiState()
    object Success : LoginUiState()
    data class Error(val message: String) : LoginUiState()
}
