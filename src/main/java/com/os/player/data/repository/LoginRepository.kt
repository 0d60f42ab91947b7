/*
 * Checks credentials against a server chosen at call time. Each login call builds a fresh Retrofit
 * client for that URL over the injected OkHttpClient and calls its login endpoint. The call counts
 * as success only when the response's user info reports auth equal to 1.
 */
package com.os.player.data.repository

import com.os.player.data.api.XtreamApi
import com.os.player.data.models.LoginResponse
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LoginRepository @Inject constructor(
    private val okHttpClient: OkHttpClient
) {
    suspend fun login(serverUrl: String, user: String, pass: String): Result<LoginResponse> {
        return try {
            // Retrofit rejects a base URL that lacks a trailing "/", so one is appended when
            // missing.
            val baseUrl = if (serverUrl.endsWith("/")) serverUrl else "$serverUrl/"
            
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val api = retrofit.create(XtreamApi::class.java)
            val response = api.login(user, pass)
            
            // A null userInfo or any auth value other than 1 yields an AuthException failure.
            if (response.userInfo?.auth == 1) {
                Result.success(response)
            } else {
                Result.failure(AuthException("Invalid Credentials or Expired Account"))
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still cancels instead of being turned into
            // a failed Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
