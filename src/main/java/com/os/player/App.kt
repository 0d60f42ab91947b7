/*
 * Application class that Hilt uses to build the app-wide dependency graph.
 */
package com.os.player

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class App : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
