/*
 * Hilt bindings for HTTP: one shared OkHttpClient, and three Retrofit APIs built on it with Gson
 * conversion. The device-sync and panel APIs share the panel base URL; the TMDB base URL can be
 * set through a system property.
 */
package com.os.player.di

import com.os.player.data.api.DeviceSyncApi
import com.os.player.data.api.PanelApi
import com.os.player.data.api.TmdbApi
import com.os.player.utils.Constants
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    // The only OkHttpClient binding: the panel and TMDB APIs use it, and the repositories derive
    // theirs from it.
    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient()

    @Provides
    @Singleton
    fun provideDeviceSyncApi(okHttpClient: OkHttpClient): DeviceSyncApi =
        retrofit(Constants.PANEL_BASE_URL, okHttpClient).create(DeviceSyncApi::class.java)

    @Provides
    @Singleton
    fun providePanelApi(okHttpClient: OkHttpClient): PanelApi =
        retrofit(Constants.PANEL_BASE_URL, okHttpClient).create(PanelApi::class.java)

    /**
     * The os.player.tmdb.url system property overrides the TMDB base URL; without it, the public
     * TMDB v3 endpoint is used. Retrofit requires a base URL that ends with a slash.
     */
    @Provides
    @Singleton
    fun provideTmdbApi(okHttpClient: OkHttpClient): TmdbApi =
        retrofit(System.getProperty("os.player.tmdb.url", "https://api.themoviedb.org/3/"), okHttpClient)
            .create(TmdbApi::class.java)

    /**
     * Builds a separate Retrofit instance for each API on the shared client; Gson decodes the JSON
     * bodies.
     */
    private fun retrofit(baseUrl: String, okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
