/*
 * Application class that Hilt uses to build the app-wide dependency graph.
 */
package com.os.player

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {
    override fun onCreate() {
        super.onCreate()
    }
}
