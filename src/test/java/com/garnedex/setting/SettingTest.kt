/*
 * Tests the dashboard's settings actions against a restarted server, starting logged out.
 * logInAsPersonal writes the session fields directly into users instead of using the login screen,
 * so the dashboard opens as logged in. Tests then click settings buttons and check the intents the
 * dashboard starts, the broadcast it sends on logout and the users state it leaves behind.
 */
package com.garnedex.setting

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.dashboard.DashboardActivity
import com.garnedex.login.LoginActivity
import com.garnedex.notifications.NotificationsActivity
import com.garnedex.stub.TestServer
import com.garnedex.users
import com.garnedex.waitFor
import com.garnedex.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The Settings tab of the dashboard: login/logout by state, logout, notifications, share,
 * support and terms.
 */
@RunWith(AppTestRunner::class)
class SettingTest {

    @Before
    fun setUp() {
        TestServer.restart()
        users.logout()
    }

    private fun logInAsPersonal() {
        // Setting token, account id and completed profile directly gives a logged-in state without
        // a server round trip.
        users.userToken = "Bearer personal"
        users.userAccountId = 2
        users.profileCompleted = true
    }

    private fun openSettings() = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

    private fun DashboardActivity.button(id: Int) = findViewById<TextView>(id)

    /** Clicks a button that opens a chooser and returns the intent offered in it. */
    private fun DashboardActivity.chosen(id: Int): Intent {
        button(id).performClick()
        // A chooser wraps the real intent in EXTRA_INTENT; this unwraps it so tests can check its
        // action and data.
        return shadowOf(this).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun logoutClearsTheSessionTellsTheOtherScreensAndOpensLogin() {
        logInAsPersonal()
        users.setPushNotifications(true)
        val dashboard = openSettings()
        assertEquals(View.VISIBLE, dashboard.button(R.id.button_logout).visibility)
        assertEquals(View.GONE, dashboard.button(R.id.button_login).visibility)
        // Counts logout broadcasts; one logout must send exactly one.
        var told = 0
        // Registered for the same local action the logout sends, as other screens listening for it
        // would be.
        LocalBroadcastManager.getInstance(dashboard).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                told++
            }
        }, IntentFilter("broadcast_logout"))

        dashboard.button(R.id.button_logout).performClick()

        waitFor { told == 1 }
        assertEquals(View.GONE, dashboard.button(R.id.button_logout).visibility)
        assertEquals(View.VISIBLE, dashboard.button(R.id.button_login).visibility)
        assertEquals(LoginActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        // Logout clears the token, resets the account id to -1 and turns push notifications off.
        assertNull(users.userToken)
        assertEquals(-1, users.userAccountId)
        assertFalse(users.isNotificationsEnabled())
    }

    @Test
    fun notificationsSwitchReadsAndWritesThePushPreference() {
        logInAsPersonal()
        users.setPushNotifications(true)
        val dashboard = openSettings()
        dashboard.button(R.id.button_notifications).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(NotificationsActivity::class.java.name, intent.component!!.className)

        val notifications = Robolectric.buildActivity(NotificationsActivity::class.java, intent).setup().get()
        val switch = notifications.findViewById<Switch>(R.id.switch_notifications)
        // The switch shows the preference set before opening, and toggling it writes the new value
        // back at once.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(users.isNotificationsEnabled())
    }

    @Test
    fun shareSupportAndTermsStartTheirIntents() {
        // Share, support and terms are checked while logged out.
        val dashboard = openSettings()

        val share = dashboard.chosen(R.id.button_share_app)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.garnedex", share.getStringExtra(Intent.EXTRA_TEXT))
        val mail = dashboard.chosen(R.id.button_support)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("admin@company.example", mail.data!!.schemeSpecificPart)

        dashboard.button(R.id.button_terms_and_conditions).performClick()
        val terms = shadowOf(dashboard).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, terms).setup().get()
        // The terms activity loads its page into the WebView, and the shadow records the last URL
        // loaded.
        assertEquals("http://company.example/Terms.html", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
