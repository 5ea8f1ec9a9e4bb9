/*
 * Application entry point that wraps the base context through LocaleHelper before anything else
 * uses it. It keeps a static handle to the application context and starts Crashlytics through
 * Fabric. It re-applies the stored language after each configuration change.
 */
package com.garnedex

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.res.Configuration

import com.crashlytics.android.Crashlytics
import com.garnedex.utils.LocaleHelper

import io.fabric.sdk.android.Fabric

class CustomApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var appContext: Context? = null
            /**
             * Null until onCreate runs, and only this class can assign it.
             */
            private set
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        Fabric.with(this, Crashlytics())
    }

    override fun attachBaseContext(base: Context) {

        super.attachBaseContext(LocaleHelper.onAttach(base, "en"))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleHelper.setLocale(this, LocaleHelper.getLanguage(this))
    }

}
