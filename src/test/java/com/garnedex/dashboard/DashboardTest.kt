/*
 * Drives the dashboard under Robolectric, reaching it the way the launcher does: the package's
 * launch intent starts the splash screen, and the intent the splash starts builds the dashboard.
 * The tests check the tab bar icons, back navigation through the Home tab's nested fragment
 * frames, and the header slideshow's timing. They also check the slideshow after a pause and
 * resume, and the Home tab after a recreation. Before each test the test server is restarted.
 * Queued main-looper work is run by hand with idle or idleFor before anything is asserted.
 */
package com.garnedex.dashboard

import android.content.Context
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.categories.CategoriesFragment
import com.garnedex.companies.list
import com.garnedex.companies.pickCategory
import com.garnedex.companies.pickPort
import com.garnedex.companies.pickSubcategories
import com.garnedex.companies.rowTexts
import com.garnedex.companies.shown
import com.garnedex.headerHome.HeaderHomeFragment
import com.garnedex.home.HomeFragment
import com.garnedex.landing.LandingFragment
import com.garnedex.portsFilter.PortsFilterFragment
import com.garnedex.splash.SplashActivity
import com.garnedex.stub.TestServer
import com.garnedex.subcategories.SubcategoriesFilterFragment
import com.garnedex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Opens the app from the launcher and follows it to the dashboard it starts. */
internal fun openDashboard(): DashboardActivity = launchDashboard().get()

/**
 * Builds the dashboard from the exact intent the splash screen started, so any extras the splash
 * puts on it reach the dashboard. The !! fails the test if the package has no launch intent. The
 * controller is returned so tests can pause, resume or recreate the activity.
 */
private fun launchDashboard(): ActivityController<DashboardActivity> {
    val context: Context = RuntimeEnvironment.getApplication()
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    waitFor { shadowOf(splash).peekNextStartedActivity() != null }
    return Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
}

/**
 * Searches only the activity's top-level fragments. first throws if no HomeFragment is attached,
 * so the cast is reached only for a match.
 */
internal fun DashboardActivity.home(): HomeFragment =
        supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

/** The landing screen in the Home tab. */
internal fun DashboardActivity.landing(): LandingFragment = home().shown(R.id.contentFrameHome)

/**
 * Returns null when nothing is attached to that frame in this fragment's child manager.
 */
internal fun Fragment.child(frame: Int): Fragment? = childFragmentManager.findFragmentById(frame)

/**
 * Robolectric's record of the drawable resource the background was inflated from, so icons and
 * dots are compared by resource id rather than by drawable instance.
 */
private fun ImageView.drawnFrom(): Int = shadowOf(background).createdFromResId

@RunWith(AppTestRunner::class)
class DashboardTest {

    /**
     * Each test starts against a freshly restarted server.
     */
    @Before
    fun setUp() = TestServer.restart()

    @Test
    fun dashboardHasFourTabsAndSelectingOneLightsItsIcon() {
        val dashboard = openDashboard()
        val tabs = dashboard.findViewById<TabLayout>(R.id.tabs)

        // The !! calls fail the test if any of the four tabs, or its custom view, is missing.
        val titles = (0..3).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_title).text.toString() }
        assertEquals(listOf("Home", "Favourites", "My Account", "Settings"), titles)
        // Reads tab i's icon resource. At start Home is selected, so only tab 0 uses the active
        // variant.
        val icon = { i: Int -> tabs.getTabAt(i)!!.customView!!.findViewById<ImageView>(R.id.tab_icon).drawnFrom() }
        assertEquals(listOf(R.drawable.home_active_fill, R.drawable.star, R.drawable.avatar, R.drawable.settings), (0..3).map(icon))

        tabs.getTabAt(3)!!.select()
        // Selecting a tab posts work to the main looper, and idle runs it so the pager and the
        // icons have changed before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, dashboard.findViewById<ViewPager>(R.id.viewpager).currentItem)
        // Moving to Settings swaps Home back to its plain icon and Settings to its blue one, while
        // the two middle tabs keep theirs.
        assertEquals(listOf(R.drawable.home, R.drawable.star, R.drawable.avatar, R.drawable.settings_blue), (0..3).map(icon))
    }

    @Test
    fun backOnHomeClosesTheDeepestScreenFirst() {
        val dashboard = openDashboard()
        // The port pick stacks screens in this order: categories, then subcategories in the
        // landing filter frame, then the ports filter, then the companies list.
        val companies = dashboard.pickPort("Logistics", listOf("Warehousing"), "Alexandria").requireView()
        // The user goes back once the list has loaded.
        waitFor {
            // Either an adapter or the no-companies text means the load has finished, whichever
            // way it went.
            companies.findViewById<RecyclerView>(R.id.recycler_companies).adapter != null ||
                companies.findViewById<TextView>(R.id.text_no_companies).visibility == View.VISIBLE
        }
        val home = dashboard.home()

        // Each back press removes only the innermost screen: companies, then ports filter, then
        // subcategories.
        dashboard.onBackPressed()
        home.shown<PortsFilterFragment>(R.id.contentFrameHome)
        dashboard.onBackPressed()
        val landing = home.shown<LandingFragment>(R.id.contentFrameHome)
        landing.shown<SubcategoriesFilterFragment>(R.id.frame_filter)
        dashboard.onBackPressed()
        landing.shown<CategoriesFragment>(R.id.frame_filter)
        // With categories at the root, three presses leave the activity alive and only the fourth
        // finishes it.
        assertFalse(dashboard.isFinishing)

        dashboard.onBackPressed()
        assertTrue(dashboard.isFinishing)
    }

    @Test
    fun headerCardsAdvanceOnTheirOwnWithTheDotsFollowing() {
        val header = openDashboard().landing().shown<HeaderHomeFragment>(R.id.frame_header)
        val dots = listOf(R.id.firstCircle, R.id.secondCircle, R.id.thirdCircle).map { header.requireView().findViewById<ImageView>(it) }
        // The index of the dot drawn from blue_circle, or -1 if no dot is lit.
        val lit = { dots.indexOfFirst { it.drawnFrom() == R.drawable.blue_circle } }
        val looper = shadowOf(Looper.getMainLooper())

        val seen = mutableListOf(lit())
        repeat(3) {
            // Each 2-second step moves the lit dot on by one, and the third step wraps back to the
            // first, giving 0, 1, 2, 0.
            looper.idleFor(Duration.ofSeconds(2))
            seen += lit()
        }

        assertEquals(listOf(0, 1, 2, 0), seen)
    }

    @Test
    fun headerSlideshowStopsWithTheLandingPageAfterAPauseAndResume() {
        // The pause and resume happen before any navigation, so the slideshow timer has gone
        // through a stop and a restart.
        val dashboard = launchDashboard().pause().resume().get()

        dashboard.pickSubcategories("Logistics", "Warehousing")
        // Six seconds let any slideshow tick still scheduled fire after the landing page has been
        // replaced. The ports filter must still be the screen shown afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        dashboard.home().shown<PortsFilterFragment>(R.id.contentFrameHome)
    }

    @Test
    fun afterARecreationLeavingTheHomeTabStillTakesItBackToTheCategories() {
        val controller = launchDashboard()
        controller.get().pickCategory("Logistics")
        // Recreation happens while a category is picked. Selecting Settings afterwards must still
        // reset the Home tab.
        val dashboard = controller.recreate().get()

        dashboard.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        shadowOf(Looper.getMainLooper()).idle()

        val categories = dashboard.landing().shown<CategoriesFragment>(R.id.frame_filter).list(R.id.recycler_categories)
        // The landing filter frame shows the top-level category list again, whose first row is
        // Shipping.
        assertEquals("Shipping", categories.rowTexts(R.id.text_category_title).first())
    }
}
