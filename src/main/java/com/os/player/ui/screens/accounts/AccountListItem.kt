/*
 * Renders one saved account from a shared list as a grid card and connects its switch, remove and
 * login actions to the view model and to navigation. The card counts as active only when username,
 * server URL and account name all match the current session states. A switch runs in the given
 * coroutine scope behind a shared switching flag. Each validated result either navigates to the
 * dashboard or puts a localized error into the shared error state.
 */
package com.os.player.ui.screens.accounts

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.os.player.R
import com.os.player.data.models.Account
import com.os.player.data.models.ServerInfo
import com.os.player.data.models.UserInfo
import com.os.player.ui.viewmodel.AccountSwitchResult
import com.os.player.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyGridItemScope.AccountListItem(
    index: Int,
    scalingFactor: Float,
    onNavigate: (String) -> Unit,
    accountsState: State<List<Account>>,
    activeUserInfoState: State<UserInfo?>,
    activeServerInfoState: State<ServerInfo?>,
    activeAccountNameState: State<String?>,
    scope: CoroutineScope,
    viewModel: HomeViewModel,
    context: Context,
    isSwitchingState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>
) {
    // The list is read at composition time, so index must lie within the current list or this
    // throws.
    val account = accountsState.value[index]

    // All three fields must match, and a null field matches only null, so an account without a
    // name is active only while the active name is also null.
    val isActive = account.username == activeUserInfoState.value?.username &&
        account.serverUrl == activeServerInfoState.value?.url &&
        account.accountName == activeAccountNameState.value

    AccountCard(
        account = account,
        isActive = isActive,
        scalingFactor = scalingFactor,
        onSwitch = {
            scope.launch {
                // Ignore taps while a switch is already in progress
                if (isSwitchingState.value) return@launch
                // The flag is raised before the suspending call so taps during validation return
                // at the guard, and the old error is cleared so it does not outlive a new attempt.
                isSwitchingState.value = true
                errorMessageState.value = null
                val result = viewModel.switchAccountValidated(account)
                when (result) {
                    is AccountSwitchResult.Success -> onNavigate("dashboard")
                    is AccountSwitchResult.NoInternet -> {
                        errorMessageState.value = context.getString(R.string.error_no_internet)
                    }
                    is AccountSwitchResult.SubscriptionExpired -> {
                        errorMessageState.value = context.getString(R.string.error_subscription_expired)
                    }
                    is AccountSwitchResult.InvalidCredentials -> {
                        errorMessageState.value = context.getString(R.string.error_invalid_credentials)
                    }
                    is AccountSwitchResult.Failed -> {
                        errorMessageState.value = context.getString(R.string.error_connection_failed)
                    }
                }
                isSwitchingState.value = false
            }
        },
        onRemove = {
            viewModel.removeAccount(account.username, account.accountName, account.serverUrl)
        },
        onLogin = remember(account, onNavigate) {
            {
                // Each value is URL-encoded, so an & or = in the password cannot split the query,
                // and a null name or URL becomes an empty parameter.
                onNavigate(
                    "login?name=${Uri.encode(account.accountName ?: "")}&user=${Uri.encode(account.username)}&pass=${Uri.encode(account.password)}&url=${Uri.encode(account.serverUrl ?: "")}"
                )
            }
        }
    )
}
