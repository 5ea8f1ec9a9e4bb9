/*
 * Tests sending a service request to a company, from the form checks through the PDF attachment to
 * what the receiving company sees. setUp restarts the test server, logs in as a business user and
 * grants storage permissions, so each test can open the request screen for a company id and act at
 * once. Attachments are fed in by answering the document picker's result with a file URI. Those
 * files are made at an exact byte size and start with a PDF header.
 */
package com.garnedex.requestService

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.data.company.RequestType
import com.garnedex.logIn
import com.garnedex.requestDetails.RequestDetailsActivity
import com.garnedex.requests.RequestsActivity
import com.garnedex.stub.TestServer
import com.garnedex.text
import com.garnedex.utils.FileUtils
import com.garnedex.waitFor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.net.URL

@RunWith(AppTestRunner::class)
class RequestServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.restart()
        logIn("business@user.example")
        // With storage permissions granted here, the attach button goes straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun businessUserSendsARequestWithAPdfThatTheOtherCompanyCanDownload() {
        val activity = open(companyId = 5)
        assertEquals("Nile Container Lines", text(activity, R.id.text_request_name))

        val description = activity.findViewById<EditText>(R.id.edit_text_request_description)
        val layout = activity.findViewById<TextInputLayout>(R.id.layout_request_description)
        // A description of only spaces counts as empty.
        description.setText("   ")
        activity.findViewById<View>(R.id.btn_submit_request).performClick()
        assertEquals(app.getString(R.string.empty_request_description_field_message), layout.error)

        val pdf = file("quote.pdf", 2048)
        pick(activity, pdf)
        assertEquals("quote.pdf", text(activity, R.id.text_attachment_file_name))

        description.setText("Please survey our reefer containers")
        activity.findViewById<View>(R.id.btn_submit_request).performClick()
        // The activity finishes once the server accepts the request, and the toast then confirms
        // it.
        waitFor { activity.isFinishing }
        assertNull(layout.error)
        assertEquals(app.getString(R.string.request_submitted_successfully), ShadowToast.getTextOfLatestToast())

        // The receiving company finds the request on top of its received list and downloads the file.
        logIn("partner@user.example")
        val list = Robolectric.buildActivity(RequestsActivity::class.java, RequestsActivity.newIntent(app, RequestType.RECEIVED)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Two rows: the new request, which is clicked at position 0, and one the server already
        // held for this company.
        waitFor { rows.childCount == 2 }
        rows.getChildAt(0).performClick()
        val details = Robolectric.buildActivity(RequestDetailsActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals("Please survey our reefer containers", text(details, R.id.txtDescription))
        details.findViewById<View>(R.id.btnDownloadFile).performClick()
        val view = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Download opens a view intent on a URL. Reading it back byte for byte shows the
        // attachment was stored unchanged.
        assertArrayEquals(pdf.readBytes(), URL(view.dataString).readBytes())
    }

    @Test
    fun aPdfOverTheSizeLimitIsRefused() {
        val activity = open(companyId = 5)

        // One byte over FileUtils.MAX_FILE_SIZE is enough for the file to be refused.
        pick(activity, file("big.pdf", FileUtils.MAX_FILE_SIZE + 1))

        assertEquals(app.getString(R.string.max_file_validation),
            text(activity, android.support.design.R.id.snackbar_text))
        // The refused file's name stays hidden, so nothing is attached.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_attachment_file_name).visibility)
    }

    @Test
    fun aRefusedRequestShowsTheServerMessageAndKeepsTheForm() {
        // Going by the message asserted below, company 1 is the logged-in user's own company, so
        // the server refuses the request.
        val activity = open(companyId = 1)

        activity.findViewById<EditText>(R.id.edit_text_request_description).setText("Please quote a reefer container")
        activity.findViewById<View>(R.id.btn_submit_request).performClick()

        waitFor { text(activity, android.support.design.R.id.snackbar_text).isNotEmpty() }
        assertEquals("You can't request a service from your own company.", text(activity, android.support.design.R.id.snackbar_text))
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_submit_request).visibility)
    }

    private fun open(companyId: Int): Activity {
        // The activity reads the target company from the company_id extra.
        val intent = Intent(app, RequestServiceActivity::class.java).putExtra("company_id", companyId)
        val activity = Robolectric.buildActivity(RequestServiceActivity::class.java, intent).setup().get()
        // Once the target's name is filled in, the company details have loaded.
        waitFor { text(activity, R.id.text_request_name).isNotEmpty() }
        return activity
    }

    /** Taps the attach button and hands file back as the document picker's result. */
    private fun pick(activity: Activity, file: File) {
        activity.findViewById<View>(R.id.btn_upload_file).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Idling the main looper runs work posted on the result, such as the size check and
        // showing the file name, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun file(name: String, size: Long): File {
        val file = File(app.filesDir, name)
        // setLength makes the file exactly size bytes, zero-filled, and the header written at
        // offset 0 makes it start like a PDF; size 2048 gives 2048 bytes whatever the header.
        RandomAccessFile(file, "rw").use { it.setLength(size); it.seek(0); it.write("%PDF-1.4".toByteArray()) }
        return file
    }

}
