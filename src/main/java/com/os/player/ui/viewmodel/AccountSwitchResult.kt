/*
 * Lists the possible outcomes of an account switch as singleton cases, so a when over them can be
 * exhaustive.
 */
package com.os.player.ui.viewmodel

sealed class AccountSwitchResult {
    object Success : AccountSwitchResult()
    object SubscriptionExpired : AccountSwitchResult()
    object InvalidCredentials : AccountSwitchResult()
    object NoInternet : AccountSwitchResult()
    object Failed : AccountSwitchResult()
}
