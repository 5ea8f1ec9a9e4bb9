/*
 * Reads the language from the resources of a freshly built WebViewActivity. The first test runs
 * with a German device qualifier, checks that English holds before LocaleHelper.setLocale and that
 * French reaches a new activity after it. The second sets the JVM default to German and checks
 * that a configuration change on the application puts English back.
 */
package com.garnedex.utils

import android.content.res.Configuration
import com.garnedex.AppTestRunner
import com.garnedex.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Locale

/**
 * The app language: stored, English by default, applied as the application and each activity
 * attach and again on a configuration change.
 */
@RunWith(AppTestRunner::class)
class LocaleHelperTest {

    /**
     * locales[0] is the primary locale the activity's resources were configured with.
     */
    private fun activityLanguage() =
        Robolectric.buildActivity(WebViewActivity::class.java).setup().get().resources.configuration.locales[0].language

    @Test
    @Config(qualifiers = "de")
    fun englishByDefaultOnAnotherDeviceLanguageThenTheStoredLanguageInEachActivity() {
        val application = RuntimeEnvironment.getApplication()
        assertEquals("en", Locale.getDefault().language)
        assertEquals("en", LocaleHelper.getLanguage(application))

        // Only activities built after this call are checked, so the new language must be picked up
        // when they attach.
        LocaleHelper.setLocale(application, "fr")
        assertEquals("fr", activityLanguage())
    }

    @Test
    fun configurationChangeAppliesTheStoredLanguageAgain() {
        val application = RuntimeEnvironment.getApplication()
        Locale.setDefault(Locale.GERMAN)
        // A copy of the current configuration, so the callback runs without any real setting
        // changing.
        application.onConfigurationChanged(Configuration(application.resources.configuration))
        assertEquals("en", Locale.getDefault().language)
    }
}
