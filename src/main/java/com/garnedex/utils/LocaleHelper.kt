package com.garnedex.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.preference.PreferenceManager

import java.util.Locale

/**
 * Applies the stored app language to a context. It runs from attachBaseContext, before
 * CustomApplication.onCreate, so it only uses the context it is given.
 */
object LocaleHelper {

    private const val TAG = "LocaleHelper"

    /**
     * Key of the chosen language in the given context's default shared preferences.
     */
    private const val SELECTED_LANGUAGE = "locale_helper_selected_language"

    /**
     * Applies the stored language, or the device's current one when none is stored yet.
     */
    fun onAttach(context: Context): Context {
        val language = getPersistedLanguage(context, Locale.getDefault().language)
        return setLocale(context, language)
    }

    /**
     * Applies the stored language, or defaultLanguage when none is stored yet.
     */
    fun onAttach(context: Context, defaultLanguage: String): Context {
        val language = getPersistedLanguage(context, defaultLanguage)
        return setLocale(context, language)
    }

    fun getLanguage(context: Context): String {
        return getPersistedLanguage(context, Locale.getDefault().language)
    }

    /**
     * Stores the language and applies it. From API 24 the result is a new context carrying the
     * locale, which must be used in place of the one given; before that the given context's
     * resources are updated in place and it is returned.
     */
    fun setLocale(context: Context, language: String): Context {
        persistLanguage(context, language)

        val locale = Locale(language)
        Locale.setDefault(locale)

        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(configuration)
        }
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context
    }

    @Suppress("DEPRECATION")
    private fun getPersistedLanguage(context: Context, defaultLanguage: String): String {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage) ?: defaultLanguage
    }

    @Suppress("DEPRECATION")
    private fun persistLanguage(context: Context, language: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences.edit().putString(SELECTED_LANGUAGE, language).apply()
    }
}
