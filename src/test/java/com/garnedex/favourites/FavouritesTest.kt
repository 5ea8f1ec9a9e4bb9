/*
 * Checks favouriting from three places: the companies list hearts, the company details heart, and
 * the Favourites tab, including the login prompts shown when logged out. Tests build the dashboard
 * directly. They open the companies list by swapping it into the Home tab, then find rows by
 * company id through the adapter's company list. openDashboard and openCompanies fill the shared
 * dashboard and list fields, so they must run before the row and heart helpers. The server is
 * restarted before each test.
 */
package com.garnedex.favourites

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.design.widget.TabLayout
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.companies.CompaniesFragment
import com.garnedex.companies.CompaniesRecyclerAdapter
import com.garnedex.companyDetails.CompanyDetailsActivity
import com.garnedex.companyDetails.nextStarted
import com.garnedex.companyDetails.settle
import com.garnedex.companyDetails.shows
import com.garnedex.dashboard.DashboardActivity
import com.garnedex.data.SearchObject
import com.garnedex.home.HomeFragment
import com.garnedex.logIn
import com.garnedex.login.LoginActivity
import com.garnedex.stub.TestServer
import com.garnedex.users
import com.garnedex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class FavouritesTest {

    @Before
    fun setUp() = TestServer.restart()

    private lateinit var dashboard: DashboardActivity
    private lateinit var list: RecyclerView

    private fun openDashboard() {
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    }

    /** The dashboard, with the companies list opened in the home tab the way a port pick opens it. */
    private fun openCompanies() {
        // SearchObject is a singleton that keeps its filters between tests, so they are cleared
        // here and the list loads without a category, subcategory or port filter.
        SearchObject.getInstance().apply { categoryId = null; subcategoriesIds.clear(); portId = null }
        openDashboard()
        val home = dashboard.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        home.replaceFragment(CompaniesFragment())
        waitFor {
            val companies = home.childFragmentManager.findFragmentById(R.id.contentFrameHome) as? CompaniesFragment
            // The elvis yields 0 while the fragment, its view or the adapter is still missing, so
            // the wait ends only once at least one row has loaded.
            companies?.view?.findViewById<RecyclerView>(R.id.recycler_companies)?.adapter?.itemCount ?: 0 > 0
        }
        // Captured only after loading, when the frame is known to hold the companies fragment and
        // its view.
        list = home.childFragmentManager.findFragmentById(R.id.contentFrameHome)!!.view!!.findViewById(R.id.recycler_companies)
    }

    private fun favouritesFragment() = dashboard.supportFragmentManager.fragments.first { it is FavouritesFragment }

    private fun favourites() = favouritesFragment().view!!.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Company ids in adapter order, or null when no adapter is set. The cast throws if a different
     * adapter type is attached.
     */
    private fun RecyclerView.ids() = (adapter as CompaniesRecyclerAdapter?)?.companies?.map { it.id }

    /**
     * Lays the list out first so a holder exists for the row. An id that is not listed gives index
     * -1, and then the !! fails the test.
     */
    private fun RecyclerView.row(companyId: Int): View {
        settle()
        return findViewHolderForAdapterPosition(ids()!!.indexOf(companyId))!!.itemView
    }

    private fun RecyclerView.heart(companyId: Int) = row(companyId).findViewById<ImageView>(R.id.image_favourite)

    /**
     * Favourites is the tab at index 1.
     */
    private fun selectFavouritesTab() = dashboard.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()

    @Test
    fun listHeartAsksForLoginWhenLoggedOutAndFollowsTheServerWhenLoggedIn() {
        users.logout()
        openCompanies()
        list.heart(3).performClick()
        // Logged out, the heart opens a dialog instead of changing anything, and its OK button
        // starts the login screen.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.okButton).performClick()
        nextStarted(LoginActivity::class.java)

        logIn("personal@user.example") // favourite: company 2
        // Reopened after login so the list is built with the logged-in session.
        openCompanies()
        assertTrue(list.heart(3).shows(R.drawable.not_favourite))
        list.heart(3).performClick()
        // The heart changes only after the server answers, so the test waits for it rather than
        // asserting at once.
        waitFor { list.heart(3).shows(R.drawable.favorite) }
        assertTrue(list.heart(2).shows(R.drawable.favorite))
        list.heart(2).performClick()
        waitFor { list.heart(2).shows(R.drawable.not_favourite) }

        // The Favourites tab loaded [2] at start and reloads when selected after the change.
        waitFor { favourites().ids() == listOf(2) }
        selectFavouritesTab()
        // After adding 3 and removing 2, reselecting the tab replaces [2] with [3].
        waitFor { favourites().ids() == listOf(3) }
    }

    @Test
    fun detailsHeartHandsTheChangeBackToTheListAndTheFavouritesTab() {
        logIn("personal@user.example")
        openCompanies()
        list.row(3).performClick()
        // The row opens details for a result. The recorded request is reused so the details
        // activity gets the same extras and the result can be matched back.
        val started = shadowOf(dashboard).nextStartedActivityForResult
        val details = Robolectric.buildActivity(CompanyDetailsActivity::class.java, started.intent).setup().get()
        val heart = details.findViewById<ImageView>(R.id.image_favourite)
        waitFor { heart.shows(R.drawable.not_favourite) }

        details.findViewById<View>(R.id.frame_favourite).performClick()
        waitFor { heart.shows(R.drawable.favorite) }
        details.onBackPressed()
        assertTrue(details.isFinishing)

        // Hands the details activity's result code and intent back to the dashboard as the answer
        // to its request. This is the path by which the list and the tab learn of the change.
        shadowOf(dashboard).receiveResult(started.intent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        waitFor { list.heart(3).shows(R.drawable.favorite) }
        // The tab keeps company 2 from before and adds 3.
        waitFor { favourites().ids() == listOf(2, 3) }
    }

    @Test
    fun favouritesTabNeedsLoginListsRemovesAndOpensCompanies() {
        users.logout()
        openDashboard()
        val panel = favouritesFragment().view!!.findViewById<View>(R.id.relative_not_logged_in)
        assertEquals(View.VISIBLE, panel.visibility)
        // Logged out, the tab shows the login panel and hides the list.
        assertEquals(View.GONE, favourites().visibility)
        favouritesFragment().view!!.findViewById<View>(R.id.button_favourites_login).performClick()
        nextStarted(LoginActivity::class.java)

        logIn("personal@user.example")
        openDashboard()
        selectFavouritesTab()
        waitFor { favourites().ids() == listOf(2) }

        favourites().row(2).performClick()
        val opened = shadowOf(dashboard).nextStartedActivityForResult.intent
        assertEquals(CompanyDetailsActivity::class.java.name, opened.component!!.className)
        // The details intent carries company 2's id. The -1 default would show up if the extra
        // were missing.
        assertEquals(2, opened.getIntExtra(CompaniesFragment.COMPANY_ID, -1))

        // The heart removes the row and tells the companies list.
        val told = mutableListOf<Int>()
        // Records the company_id extra of every local broadcast_favorite sent while the tab
        // removes a favourite. -1 is recorded if the extra is absent.
        LocalBroadcastManager.getInstance(dashboard).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { told += intent.getIntExtra("company_id", -1) }
        }, IntentFilter("broadcast_favorite"))
        favourites().heart(2).performClick()
        // Both must hold: the row is gone and exactly one broadcast named company 2.
        waitFor { favourites().ids() == emptyList<Int>() && told == listOf(2) }

        logIn("partner@user.example") // no favourites
        openDashboard()
        waitFor { favourites().ids() == emptyList<Int>() }
        // An empty list also shows the no-items text.
        assertEquals(View.VISIBLE, favouritesFragment().view!!.findViewById<View>(R.id.txtNoItems).visibility)
    }
}
