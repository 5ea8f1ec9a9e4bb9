/*
 * Checks the app's launch path through SplashActivity. With the seeded server, the launch loads
 * the lookups into AllData, starts DashboardActivity and finishes. When no server listens, or a
 * server answers 500 or 401, the launch shows a snackbar message and starts nothing. Each test
 * first restarts TestServer from its seed. The failure test then stops it and listens with its own
 * MockWebServer on the same loopback port, so the app's configured base URL reaches whichever
 * server is up.
 */
package com.garnedex.splash

import android.content.Context
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.dashboard.DashboardActivity
import com.garnedex.data.syncData.AllData
import com.garnedex.stub.TestServer
import com.garnedex.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

@RunWith(AppTestRunner::class)
class OpenAppTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Started only by the failure test, which enqueues one reply per launch; tearDown shuts it
     * down after every test.
     */
    private val failing = MockWebServer()

    /**
     * JUnit makes a new instance per test, so each test starts from the seed state rather than
     * what an earlier test changed.
     */
    @Before
    fun setUp() = TestServer.restart()

    @After
    fun tearDown() = failing.shutdown()

    private fun launch(): SplashActivity {
        // Resolving the manifest's launcher intent, rather than naming the class, tests the
        // activity the device would really open; the !! fails the test if the manifest declares
        // none.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // setup() takes the activity through create, start and resume, so any load it starts on
        // those steps is already under way when this returns.
        return Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    }

    @Test
    fun openingTheAppLoadsTheLookupsThenOpensTheDashboard() {
        // Cleared so that the non-null data asserted below can only have come from this launch,
        // not from an earlier test in the same JVM.
        AllData.getInstance().mainData = null
        val splash = launch()

        // peek leaves the recorded start in place, so nextStartedActivity below still returns it.
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }

        assertEquals(DashboardActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The lookups reply passes the seed's ports array through whole, so 7 must match the ports
        // listed in seed.json.
        assertEquals(7, AllData.getInstance().mainData!!.ports.size)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aFailedLoadShowsTheMatchingMessageAndStaysOnTheSplash() {
        // With nothing listening on the port the request cannot connect, which must give the
        // connection message.
        TestServer.stop()
        assertEquals(context.getString(R.string.connectionError), messageOnLaunch())

        // The same loopback port the app is configured for, so its requests now reach this server,
        // which answers only with what is enqueued.
        failing.start(InetAddress.getLoopbackAddress(), TestServer.port)
        // Each launch takes exactly one enqueued reply: the 500 must map to the server message and
        // the 401 to the authentication message.
        for ((status, text) in listOf(500 to R.string.serverError, 401 to R.string.authenticationError)) {
            failing.enqueue(MockResponse().setResponseCode(status))
            assertEquals(context.getString(text), messageOnLaunch())
        }
    }

    /**
     * Launches once more and waits until the snackbar's text view appears in the window, then
     * returns its text.
     */
    private fun messageOnLaunch(): String {
        val splash = launch()
        var message: TextView? = null
        waitFor {
            message = splash.window.decorView.findViewById(android.support.design.R.id.snackbar_text)
            message != null
        }
        // Nothing started means the splash stayed on screen after the failure.
        assertNull(shadowOf(splash).nextStartedActivity)
        return message!!.text.toString()
    }
}
