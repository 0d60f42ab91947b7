/*
 * Checks LoginViewModel's form check, its login against StubServer and the account and session it
 * stores, and validateSession for a stored session whose password the server refuses. finished
 * polls until the state is Success or Error.
 */
package com.os.player.ui.viewmodel

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest : ViewModelTest() {
    private fun LoginViewModel.finished() = await { uiState.value.takeIf { it is LoginUiState.Success || it is LoginUiState.Error } }

    @Test
    fun logsInFromTheRouteArgumentsAndKeepsEachAccount() {
        val vm = viewModel<LoginViewModel>()
        vm.login()
        // Empty fields fail at once, before any request, so the state is read without waiting.
        assertEquals(LoginUiState.Error("Lütfen tüm alanları doldurun"), vm.uiState.value)

        // Prefilled as the login route hands them on; the address without scheme or slash.
        vm.setInitialData("Ev", "ahmet", "yanlis", server.baseUrl.removePrefix("http://").trimEnd('/'))
        vm.login()
        assertTrue(vm.finished() is LoginUiState.Error)
        assertNull(runBlocking { session.userInfo.first() })

        vm.updatePassword("ahmet123")
        vm.login()
        assertEquals(LoginUiState.Success, vm.finished())
        // The stored server URL is the full base URL, with scheme and trailing slash, although
        // only the bare address was entered.
        assertEquals(server.baseUrl, runBlocking { session.serverInfo.first() }?.url)
        assertTrue(runBlocking { vm.validateSession() })

        vm.setInitialData("İş", "ayse", "ayse123", server.baseUrl)
        vm.login()
        assertEquals(LoginUiState.Success, vm.finished())
        // The second login adds a second account; the list is written asynchronously, hence the
        // wait.
        until { runBlocking { session.accounts.first() }.size == 2 }
        val accounts = runBlocking { session.accounts.first() }
        assertEquals(listOf("Ev", "İş"), accounts.map { it.accountName })
        assertEquals(runBlocking { session.userInfo.first() }?.expDate, accounts[1].expDate)
        assertEquals("İş", runBlocking { session.activeAccountName.first() })
    }

    @Test
    fun aSessionWhosePasswordChangedIsNotValid() {
        logIn(pass = "eski-sifre")
        assertEquals(false, runBlocking { viewModel<LoginViewModel>().validateSession() })
    }
}
