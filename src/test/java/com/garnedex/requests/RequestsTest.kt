/*
 * Tests the requests list for received and submitted types, and the detail screen a row opens,
 * against a restarted test server. Each test logs in, opens RequestsActivity through newIntent
 * with a RequestType and reads rows once the RecyclerView has bound them. The detail screen is
 * built from the intent the row click starts.
 */
package com.garnedex.requests

import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.data.company.RequestType
import com.garnedex.logIn
import com.garnedex.requestDetails.RequestDetailsActivity
import com.garnedex.stub.TestServer
import com.garnedex.text
import com.garnedex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class RequestsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestServer.restart()

    @Test
    fun receivedAndSubmittedRequestsShowTheOtherCompany() {
        logIn("business@user.example")

        val received = open(RequestType.RECEIVED)
        assertEquals(app.getString(R.string.received_requests), received.supportActionBar?.title)
        // Each row shows the other company rather than the logged-in one, followed by the
        // description and the request date.
        assertEquals(listOf("Red Sea Bunkering", "We need two reefer containers to Jebel Ali, can you help?", "03-02-2024"),
            row(received, 0))
        assertEquals(View.GONE, received.findViewById<View>(R.id.txtNoItems).visibility)

        val submitted = open(RequestType.SUBMITTED)
        assertEquals(app.getString(R.string.submitted_requests), submitted.supportActionBar?.title)
        assertEquals(listOf("Red Sea Bunkering", "Please quote bunkering for a 4,000 TEU vessel calling Port Said next week.", "01-02-2024"),
            row(submitted, 0))
    }

    @Test
    fun aCompanyWithoutRequestsSeesNoItems() {
        logIn("pending@user.example")

        val received = open(RequestType.RECEIVED)

        // An account without requests sees the no-items text once its empty load finishes, and the
        // adapter holds no items.
        waitFor { received.findViewById<View>(R.id.txtNoItems).visibility == View.VISIBLE }
        assertEquals(0, received.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
    }

    @Test
    fun aRowOpensItsDetailsWhichSayWhenNoAttachmentIsAvailable() {
        logIn("business@user.example")
        val received = open(RequestType.RECEIVED)
        // Called only to wait until the first row is bound before it is clicked.
        row(received, 0)

        received.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val details = Robolectric.buildActivity(RequestDetailsActivity::class.java, shadowOf(received).nextStartedActivity)
            .setup().get()

        // The details list the sender's email, the sending and receiving companies, and the
        // description, in that order.
        assertEquals(listOf("sales@redsea-bunkering.example", "Red Sea Bunkering", "Nile Container Lines",
            "We need two reefer containers to Jebel Ali, can you help?"),
            listOf(R.id.txtEmail, R.id.txtCompanyFrom, R.id.txtCompanyTo, R.id.txtDescription).map { text(details, it) })
        // This request has no attachment, so download shows a snackbar and starts no activity.
        details.findViewById<View>(R.id.btnDownloadFile).performClick()
        waitFor { text(details, android.support.design.R.id.snackbar_text).isNotEmpty() }
        assertEquals(app.getString(R.string.attachment_not_available), text(details, android.support.design.R.id.snackbar_text))
        assertNull(shadowOf(details).nextStartedActivity)
    }

    private fun open(type: RequestType): AppCompatActivity =
        Robolectric.buildActivity(RequestsActivity::class.java, RequestsActivity.newIntent(app, type)).setup().get()

    /** Company, description and date of the row at position, once the list has loaded. */
    private fun row(activity: Activity, position: Int): List<String> {
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are read by child index, so this waits until that many rows are bound.
        waitFor { rows.childCount > position }
        val row = rows.getChildAt(position)
        return listOf(R.id.text_company_name, R.id.text_company_description, R.id.text_request_date)
            .map { row.findViewById<TextView>(it).text.toString() }
    }

}
