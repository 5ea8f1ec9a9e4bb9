/*
 * A process-wide holder for a single SharedPreferences file, opened in private mode when
 * getInstance is first called.
 */
package com.garnedex.utils

import android.content.Context
import android.content.SharedPreferences

class PreferencesUtils private constructor(context: Context, sharedPrefName: String) {

    var preferences: SharedPreferences? = null
        private set

    init {
        preferences = context
                .getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
    }

    companion object {
        private var sInstance: PreferencesUtils? = null

        @Synchronized
        fun getInstance(context: Context, sharedPrefName: String): PreferencesUtils {
            // Only the first call's context and file name are used; later calls get the same
            // instance whatever name they pass.
            if (sInstance == null) {
                sInstance = PreferencesUtils(context, sharedPrefName)
            }
            return sInstance!!
        }
    }
}
