/*
 * Opens the app's preferences at process start, before any setting is read.
 */
package com.selrabex.jimbo2023.app

import android.app.Application
import prefs.AppPreferences

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPreferences.init(this)
    }
}
