package com.garnedex.companies

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.categories.CategoriesFragment
import com.garnedex.companyDetails.CompanyDetailsActivity
import com.garnedex.companyProfile.CompanyProfileActivity
import com.garnedex.dashboard.DashboardActivity
import com.garnedex.dashboard.child
import com.garnedex.dashboard.home
import com.garnedex.dashboard.landing
import com.garnedex.dashboard.openDashboard
import com.garnedex.data.SearchObject
import com.garnedex.data.syncData.AllFilterData
import com.garnedex.logIn
import com.garnedex.portsFilter.PortsFilterFragment
import com.garnedex.stub.StubServer
import com.garnedex.stub.TestServer
import com.garnedex.subcategories.SubcategoriesFilterFragment
import com.garnedex.users
import com.garnedex.waitFor
import com.garnedex.waitForReplies
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

/** The fragment in [frame] of this fragment's child manager, once it is a T with a view. */
internal inline fun <reified T : Fragment> Fragment.shown(frame: Int): T {
    // The wait ends only once the cast succeeds and the view exists, so the second read returns
    // that same fragment. Reified T lets as? check the real type. If another fragment stays in the
    // frame, waitFor fails after ten seconds.
    waitFor { (child(frame) as? T)?.view != null }
    return child(frame) as T
}

/**
 * Throws a NullPointerException while the fragment has no view, so call it on a fragment obtained
 * from shown.
 */
internal fun Fragment.list(id: Int): RecyclerView = view!!.findViewById(id)

/** The [textId] texts of the rows on screen, once the list has laid out its rows. */
internal fun RecyclerView.rowTexts(textId: Int): List<String> {
    // Waits for no pending layout, no pending adapter change and at least one row, so an empty
    // list times out here. Only attached children are read, meaning the rows laid out on screen,
    // not every adapter item. Rows without a textId view are dropped by mapNotNull.
    waitFor { !isLayoutRequested && !hasPendingAdapterUpdates() && childCount > 0 }
    return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(textId)?.text?.toString() }
}

internal fun RecyclerView.tap(textId: Int, text: String) {
    // Called only for its wait, so that rows exist before the search. first throws
    // NoSuchElementException when no row on screen shows exactly that text.
    rowTexts(textId)
    (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(textId)?.text?.toString() == text }.performClick()
    // Runs what the click posted to the main looper, such as the fragment change it starts.
    shadowOf(Looper.getMainLooper()).idle()
}

internal fun DashboardActivity.pickCategory(name: String): SubcategoriesFilterFragment {
    // The category list and the subcategory list that replaces it both live in the landing
    // fragment's frame_filter.
    val landing = landing()
    landing.shown<CategoriesFragment>(R.id.frame_filter).list(R.id.recycler_categories).tap(R.id.text_category_title, name)
    // The type argument comes from the return type, so this waits until the tap has put the
    // subcategories fragment in that frame.
    return landing.shown(R.id.frame_filter)
}

internal fun DashboardActivity.pickSubcategories(category: String, vararg names: String): PortsFilterFragment {
    val subcategories = pickCategory(category)
    // Each name is tapped in turn. A tap ticks the row, as the subcategory ids read back in the
    // tests show.
    names.forEach { subcategories.list(R.id.recycler_subcategories).tap(R.id.text_checkbox_subcategory, it) }
    subcategories.requireView().findViewById<Button>(R.id.btn_next).performClick()
    // After Next, the ports list opens in the home fragment's contentFrameHome, not in the landing
    // frame.
    return home().shown(R.id.contentFrameHome)
}

internal fun DashboardActivity.pickPort(category: String, subcategories: List<String>, port: String): CompaniesFragment {
    pickSubcategories(category, *subcategories.toTypedArray()).list(R.id.recycler_ports).tap(R.id.text_port_name, port)
    // The companies list replaces the ports list in the same frame.
    return home().shown(R.id.contentFrameHome)
}

/**
 * A 1200dp tall screen lets long lists, such as the seven ports, be laid out whole. rowTexts
 * relies on this because it reads only rows on screen.
 */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class BrowseCompaniesTest {

    private var ownStandIn: StubServer? = null
    /**
     * Created for every test but started only by the tests that need a failing server. It is shut
     * down after each test.
     */
    private val failing = MockWebServer()

    @Before
    fun setUp() {
        TestServer.restart()
        users.logout()
    }

    @After
    fun tearDown() {
        ownStandIn?.stop()
        failing.shutdown()
    }

    @Test
    fun categoriesAreListedAndATapOpensTheirSubcategories() {
        val dashboard = openDashboard()
        val categories = dashboard.landing().shown<CategoriesFragment>(R.id.frame_filter).list(R.id.recycler_categories)

        assertEquals(listOf("Shipping", "Logistics", "Port Services", "Marine Services"), categories.rowTexts(R.id.text_category_title))
        // Images arrive after the rows, so the first row's icon is waited for rather than checked
        // at once.
        waitFor { categories.getChildAt(0).findViewById<ImageView>(R.id.image_category).drawable != null }

        val subcategories = dashboard.pickCategory("Logistics").list(R.id.recycler_subcategories)
        assertEquals(listOf("Freight Forwarding", "Customs Clearance", "Warehousing"), subcategories.rowTexts(R.id.text_checkbox_subcategory))
        // Picking a category stores its id in the SearchObject singleton, and 2 is the value
        // expected for Logistics.
        assertEquals(2, SearchObject.getInstance().categoryId)
    }

    @Test
    fun nextNeedsATickedSubcategoryAndPreviousGoesBack() {
        val dashboard = openDashboard()
        val subcategories = dashboard.pickCategory("Logistics")
        val error = subcategories.requireView().findViewById<TextView>(R.id.text_subcategories_error)

        // Next with nothing ticked shows the error and leaves the ports list unopened.
        subcategories.requireView().findViewById<Button>(R.id.btn_next).performClick()
        assertEquals(View.VISIBLE, error.visibility)
        assertTrue(dashboard.home().child(R.id.contentFrameHome) !is PortsFilterFragment)

        // Previous puts the categories list back in frame_filter; shown fails if it does not.
        subcategories.requireView().findViewById<Button>(R.id.btn_previous).performClick()
        dashboard.landing().shown<CategoriesFragment>(R.id.frame_filter)

        dashboard.pickSubcategories("Logistics", "Freight Forwarding", "Warehousing")
        // The two ticked rows are expected to give the ids 8 and 10.
        assertEquals(listOf(8, 10), SearchObject.getInstance().subcategoriesIds)
    }

    @Test
    fun aRecycledSubcategoryRowTicksOnlyItsOwnSubcategory() {
        val subcategories = openDashboard().pickCategory("Logistics")
        val list = subcategories.list(R.id.recycler_subcategories)
        // Ticks the second row, at position 1.
        list.tap(R.id.text_checkbox_subcategory, "Customs Clearance")

        // The unticked row of Freight Forwarding is bound again to Customs Clearance, as in a
        // scrolled list.
        list.adapter!!.onBindViewHolder(list.findViewHolderForAdapterPosition(0)!!, 1)
        subcategories.requireView().findViewById<Button>(R.id.btn_next).performClick()

        // Only the tapped subcategory is expected. Rebinding position 1 onto the first row's
        // holder must neither tick Freight Forwarding nor drop Customs Clearance.
        assertEquals(listOf(9), SearchObject.getInstance().subcategoriesIds)
    }

    @Test
    fun portsScreenShowsNoPortsWhileTheCachedListIsMissing() {
        val dashboard = openDashboard()
        // Waiting for the category rows lets the dashboard's load settle before the cache is read,
        // since filterData!! throws while it is still null.
        dashboard.landing().shown<CategoriesFragment>(R.id.frame_filter).list(R.id.recycler_categories).rowTexts(R.id.text_category_title)
        val cache = AllFilterData.getInstance().filterData!!
        val cached = cache.ports
        cache.ports = null
        try {
            val ports = dashboard.pickSubcategories("Logistics", "Warehousing")

            // With no cached ports the list is empty, and the screen still opens.
            assertEquals(0, ports.list(R.id.recycler_ports).adapter!!.itemCount)
        } finally {
            // The cache is a singleton, so its ports are put back even when the assertion fails.
            cache.ports = cached
        }
    }

    @Test
    fun portsAreListedNarrowedByTheSearchAndATapOpensTheCompanies() {
        val dashboard = openDashboard()
        val ports = dashboard.pickSubcategories("Shipping", "Tankers")
        val list = ports.list(R.id.recycler_ports)
        val search = ports.requireView().findViewById<EditText>(R.id.edit_search_port)

        assertEquals(listOf("Alexandria", "Port Said", "Jebel Ali", "Khalifa Port", "Rotterdam", "Amsterdam", "Singapore"),
                list.rowTexts(R.id.text_port_name))
        assertEquals("Egypt", list.rowTexts(R.id.text_country_name)[0])
        waitFor { list.getChildAt(0).findViewById<ImageView>(R.id.image_flag).drawable != null }

        // Neither expected port name contains "NETHER", so the search also matches some other
        // field of the port, and it ignores case.
        search.setText("NETHER")
        assertEquals(listOf("Rotterdam", "Amsterdam"), list.rowTexts(R.id.text_port_name))
        search.setText("port")
        // Lowercase "port" matches "Port Said" at the start and "Khalifa Port" at the end, so name
        // matching ignores both case and position.
        assertEquals(listOf("Port Said", "Khalifa Port"), list.rowTexts(R.id.text_port_name))

        list.tap(R.id.text_port_name, "Khalifa Port")
        dashboard.home().shown<CompaniesFragment>(R.id.contentFrameHome)
        assertEquals(4, SearchObject.getInstance().portId)
    }

    @Test
    fun companiesOfTheChosenFilterAreListedAndARowOpensItsDetails() {
        val dashboard = openDashboard()
        // Two subcategories at one port, so companies of either are expected in the list.
        val list = dashboard.pickPort("Marine Services", listOf("Ship Repair", "Marine Surveying"), "Singapore").list(R.id.recycler_companies)

        assertEquals(listOf("Global Marine Surveyors", "Lion City Ship Repair"), list.rowTexts(R.id.text_company_name))
        // Index 1 is the second row, Lion City Ship Repair.
        assertEquals("Tuas Marine Drive, Singapore", list.rowTexts(R.id.text_company_address)[1])
        assertEquals("Dry docking and afloat repairs.", list.rowTexts(R.id.text_company_description)[1])
        waitFor { list.getChildAt(0).findViewById<ImageView>(R.id.image_company).drawable != null }

        list.tap(R.id.text_company_name, "Lion City Ship Repair")
        val details = shadowOf(dashboard).nextStartedActivity
        assertEquals(CompanyDetailsActivity::class.java.name, details.component!!.className)
        // -1 is only the default for a missing extra, so it fails the id check.
        assertEquals(7, details.getIntExtra(CompanyDetailsActivity.COMPANY_ID, -1))
    }

    @Test
    fun anEmptyResultShowsTheNoCompaniesText() {
        val companies = openDashboard().pickPort("Logistics", listOf("Warehousing"), "Port Said")
        val empty = companies.requireView().findViewById<TextView>(R.id.text_no_companies)

        // The no-companies text appears only after the empty reply arrives, so it is waited for.
        waitFor { empty.visibility == View.VISIBLE }
    }

    @Test
    fun aFailedListLoadShowsTheMessageAndHidesTheSpinner() {
        val ports = openDashboard().pickSubcategories("Logistics", "Warehousing")
        TestServer.stop()
        failing.start(InetAddress.getLoopbackAddress(), TestServer.port)
        failing.enqueue(MockResponse().setResponseCode(500))

        ports.list(R.id.recycler_ports).tap(R.id.text_port_name, "Port Said")

        val message = ports.requireActivity().window.decorView
        // The snackbar is added inside the activity's decor view, so it is searched for from there
        // and waited for.
        waitFor { message.findViewById<TextView>(android.support.design.R.id.snackbar_text) != null }
        assertEquals(ports.getString(R.string.serverError), message.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
        // The companies fragment sits in contentFrameHome of the ports fragment's parent.
        val companies = ports.parentFragment!!.child(R.id.contentFrameHome) as CompaniesFragment
        assertEquals(View.GONE, companies.requireView().findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun goingBackBeforeTheCompaniesHaveLoadedLeavesTheirLateReplyHarmless() {
        val dashboard = openDashboard()
        val ports = dashboard.pickSubcategories("Logistics", "Warehousing")
        TestServer.stop()
        failing.start(InetAddress.getLoopbackAddress(), TestServer.port)
        // The 500's headers are held back one second, so the reply arrives after the user has gone
        // back.
        failing.enqueue(MockResponse().setResponseCode(500).setHeadersDelay(1, TimeUnit.SECONDS))

        ports.list(R.id.recycler_ports).tap(R.id.text_port_name, "Port Said")
        dashboard.onBackPressed()
        // Waits for that late reply and runs its callback. The test fails only if the callback
        // throws or the ports list is not shown again.
        waitForReplies()

        dashboard.home().shown<PortsFilterFragment>(R.id.contentFrameHome)
    }

    @Test
    fun theUsersOwnCompanyOpensItsProfile() {
        // Logged in as the business user, so tapping the row of their own company opens the
        // profile, not the details.
        logIn("business@user.example")
        val dashboard = openDashboard()
        val list = dashboard.pickPort("Shipping", listOf("Container Lines"), "Alexandria").list(R.id.recycler_companies)

        list.tap(R.id.text_company_name, "Nile Container Lines")

        assertEquals(CompanyProfileActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
    }

    @Test
    fun scrollingToTheLastRowLoadsPagesUntilTotalRecords() {
        // Fourteen more verified stevedores at Jebel Ali: fifteen in all, two pages of ten.
        val seed = JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject
        val companies = seed.getAsJsonArray("companies")
        // The copies are made from this seed company; first throws if the seed lacks it.
        val stevedore = companies.map { it.asJsonObject }.first { it["company_name"].asString == "Gulf Stevedoring" }
        for (i in 1..14) {
            companies.add(stevedore.deepCopy().apply {
                // The copies get the ids 101 to 114.
                addProperty("id", 100 + i)
                addProperty("company_name", "Stevedore $i")
                addProperty("company_email", "stevedore$i@company.example")
                remove("company_fax")
            })
        }
        val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        TestServer.stop()
        ownStandIn = StubServer.start(TestServer.port, file.path)

        val list = openDashboard().pickPort("Port Services", listOf("Stevedoring"), "Jebel Ali").list(R.id.recycler_companies)
        waitFor { list.adapter != null }
        // The first page holds ten companies plus one footer row, which makes eleven items.
        assertEquals(11, list.adapter!!.itemCount)
        val notified = mutableListOf<String>()
        // Records each change and insert event, to check how page two is added.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(start: Int, count: Int) { notified += "changed $start+$count" }
            override fun onItemRangeInserted(start: Int, count: Int) { notified += "inserted $start+$count" }
        })

        // Each pass scrolls to the last item, the footer, and waits until the count changes. With
        // fifteen companies, one pass takes it from 11 to 15.
        while (list.adapter!!.itemCount < 15) {
            val count = list.adapter!!.itemCount
            list.scrollToPosition(count - 1)
            waitFor { list.adapter!!.itemCount != count }
        }
        // Brings the last company onto the screen so rowTexts can read it.
        list.scrollToPosition(14)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(15, list.adapter!!.itemCount)
        assertEquals("Stevedore 14", list.rowTexts(R.id.text_company_name).last())
        // The footer row turns into the first company of page two and the others are inserted.
        assertEquals(listOf("changed 10+1", "inserted 11+4"), notified)
    }
}
