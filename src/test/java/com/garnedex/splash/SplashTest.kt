/*
 * Checks that the manifest's launcher intent names SplashActivity and that building that class
 * shows a SplashFragment in R.id.contentFrame.
 */
package com.garnedex.splash

import android.app.Activity
import android.content.Context
import android.support.v7.app.AppCompatActivity
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.stub.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class SplashTest {

    @Before
    fun setUp() = TestServer.restart()

    @Test
    fun launcherActivityShowsTheSplashScreen() {
        val context: Context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        // The class is loaded from the intent's component, so the activity built is the one the
        // manifest resolves, not one named in the test.
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<out Activity>
        // The cast to AppCompatActivity is needed for supportFragmentManager and fails the test if
        // the launcher is not one.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get() as AppCompatActivity

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.contentFrame) is SplashFragment)
    }
}
