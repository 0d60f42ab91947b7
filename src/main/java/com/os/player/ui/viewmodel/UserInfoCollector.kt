/*
 * Writes each emitted user info into the view model's _userInfo value; a null emission stores
 * null.
 */
package com.os.player.ui.viewmodel

import com.os.player.data.models.UserInfo
import kotlinx.coroutines.flow.FlowCollector

internal class UserInfoCollector(private val viewModel: HomeViewModel) : FlowCollector<UserInfo?> {
    override suspend fun emit(value: UserInfo?) {
        viewModel._userInfo.value = value
    }
}
