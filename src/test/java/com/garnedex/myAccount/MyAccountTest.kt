/*
 * Checks the dashboard's My Account tab for a business account, a personal account and a
 * logged-out user, and where each row leads. logIn sets the session fields directly instead of
 * going through the server. open clicks a row and takes the intent it started from Robolectric's
 * queue, so each call sees only its own click. The server is restarted and the user logged out
 * before each test.
 */
package com.garnedex.myAccount

import android.content.Intent
import android.view.View
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.companyProfile.CompanyProfileActivity
import com.garnedex.dashboard.DashboardActivity
import com.garnedex.data.company.RequestType
import com.garnedex.login.LoginActivity
import com.garnedex.registerCompany.RegisterCompanyActivity
import com.garnedex.requests.RequestsActivity
import com.garnedex.stub.TestServer
import com.garnedex.userProfile.UserProfileActivity
import com.garnedex.users
import com.garnedex.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The My Account tab of the dashboard in its three states, and where its rows lead.
 */
@RunWith(AppTestRunner::class)
class MyAccountTest {

    @Before
    fun setUp() {
        TestServer.restart()
        users.logout()
    }

    /**
     * Sets all four fields isLogin needs. The account type is 1 in the business test and 2 in the
     * personal one.
     */
    private fun logIn(accountTypeId: Int) {
        users.userToken = "Bearer token"
        users.userAccountId = accountTypeId
        users.profileCompleted = true
        users.companyVerified = true
    }

    private fun DashboardActivity.visibility(id: Int) = findViewById<View>(id).visibility

    /** Clicks a row and returns the intent it started. */
    private fun DashboardActivity.open(id: Int): Intent {
        findViewById<View>(id).performClick()
        // Removes the intent from the queue. It is null if the click started nothing, which makes
        // the callers' !! fail.
        return shadowOf(this).nextStartedActivity
    }

    private fun DashboardActivity.openedScreen(id: Int) = open(id).component!!.className

    @Test
    fun businessAccountShowsCompanyAndRequestRows() {
        logIn(1)
        users.companyId = 1
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        assertEquals(View.GONE, dashboard.visibility(R.id.relative_not_logged_in))
        assertEquals(View.VISIBLE, dashboard.visibility(R.id.cardViewCompanyProfile))
        assertEquals(View.VISIBLE, dashboard.visibility(R.id.cardViewSubmittedRequests))
        assertEquals(View.GONE, dashboard.visibility(R.id.cardViewPersonalProfile))

        assertEquals(CompanyProfileActivity::class.java.name, dashboard.openedScreen(R.id.layoutCompanyProfile))
        // With companyId -1 the same row leads to company registration instead of the company
        // profile.
        users.companyId = -1
        assertEquals(RegisterCompanyActivity::class.java.name, dashboard.openedScreen(R.id.layoutCompanyProfile))
        val received = dashboard.open(R.id.layoutReceivedRequests)
        assertEquals(RequestsActivity::class.java.name, received.component!!.className)
        // The received and submitted rows open the same requests screen and differ only in the
        // request type extra.
        assertEquals(RequestType.RECEIVED, received.getSerializableExtra("extra_request_type"))
        assertEquals(RequestType.SUBMITTED, dashboard.open(R.id.layoutSubmittedRequests).getSerializableExtra("extra_request_type"))
    }

    @Test
    fun personalAccountShowsProfileHelpAndPages() {
        logIn(2)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, dashboard.visibility(R.id.cardViewHelpCenter))
        assertEquals(View.GONE, dashboard.visibility(R.id.cardViewReceivedRequests))

        assertEquals(UserProfileActivity::class.java.name, dashboard.openedScreen(R.id.layoutPersonalProfile))
        // The help row starts an intent that wraps the mail intent in EXTRA_INTENT. The wrapped
        // intent's data holds the support address as its scheme-specific part.
        val mail = dashboard.open(R.id.layoutHelpCenter).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("support@portal.example", mail.data!!.schemeSpecificPart)
        for ((row, link) in listOf(R.id.layoutAboutGarneDex to "http://portal.example/About.html",
                R.id.layoutPrivacyPolicy to "http://portal.example/Privacy.html")) {
            // Both page rows open WebViewActivity and pass their page address in the LINK extra.
            val intent = dashboard.open(row)
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            assertEquals(link, intent.getStringExtra(MyAccountFragment.LINK))
        }
    }

    @Test
    fun loggedOutShowsTheLoginOffer() {
        // No logIn call, so the dashboard is built logged out from setUp.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, dashboard.visibility(R.id.relative_not_logged_in))
        assertEquals(View.GONE, dashboard.visibility(R.id.linLayoutMain))
        assertEquals(LoginActivity::class.java.name, dashboard.openedScreen(R.id.button_profile_login))
    }
}
