package com.garnedex.companyDetails

import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.companyProfile.CompanyProfileActivity
import com.garnedex.logIn
import com.garnedex.login.LoginActivity
import com.garnedex.registerCompany.RegisterCompanyActivity
import com.garnedex.stub.TestServer
import com.garnedex.users
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

@RunWith(AppTestRunner::class)
class CompanyDetailsTest {

    @Before
    fun setUp() = TestServer.restart()

    /**
     * Reads a TextView's text; a missing view throws a NullPointerException.
     */
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun detailsShowTheServersCompanyAndOfferClaimOnlyWithoutAUser() {
        users.logout()
        // Company 2 has no user, so it can be claimed.
        val details = openDetails(2)

        assertEquals("Delta Freight Forwarding", details.text(R.id.text_company_name))
        assertEquals("Freight Forwarder | Logistics | Egypt", details.text(R.id.text_title_description))
        assertEquals("Sea and air freight forwarding with door-to-door delivery.", details.text(R.id.text_description))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.image_company).visibility)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.btn_claim_company).visibility)
        assertTrue(details.findViewById<ImageView>(R.id.image_favourite).shows(R.drawable.not_favourite))

        // Logged out, the heart asks for a login instead of calling the server.
        details.findViewById<View>(R.id.frame_favourite).performClick()
        // The ok button of the login prompt is expected to start the login screen.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.okButton).performClick()
        nextStarted(LoginActivity::class.java)

        // A company that has a user can't be claimed.
        assertEquals(View.GONE, openDetails(1).findViewById<View>(R.id.btn_claim_company).visibility)
    }

    @Test
    fun contactDialogListsTheFilledWaysAndStartsMailAndDial() {
        // The owner clears the company's fax and website on the server.
        logIn("business@user.example")
        val put = URL(System.getProperty("garnedex.baseUrl") + "api/v1/companies/1").openConnection() as HttpURLConnection
        put.requestMethod = "PUT"
        put.doOutput = true
        put.setRequestProperty("Authorization", users.getUserToken())
        put.setRequestProperty("Content-Type", "application/json")
        put.outputStream.use { it.write("""{"company_fax":"","company_website":""}""".toByteArray()) }
        assertEquals(200, put.responseCode)

        val details = openDetails(1)
        details.findViewById<Button>(R.id.btn_contact).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        fun row(id: Int) = dialog.findViewById<TextView>(id)

        assertEquals("info@nile-lines.example", row(R.id.text_email).text.toString())
        assertEquals("34801234", row(R.id.text_mobile).text.toString())
        assertEquals("12 Corniche Road, Alexandria", row(R.id.text_address).text.toString())
        assertEquals(View.VISIBLE, row(R.id.text_address).visibility)
        // Fields emptied on the server are hidden in the dialog, while filled ones stay visible.
        assertEquals(View.GONE, row(R.id.text_fax).visibility)
        assertEquals(View.GONE, row(R.id.text_website).visibility)

        row(R.id.text_email).performClick()
        // Tapping the email row starts a chooser that wraps a SENDTO mailto intent; !! fails the
        // test if the chooser has no inner intent.
        val mail = nextStarted { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("info@nile-lines.example", mail.data!!.schemeSpecificPart)

        row(R.id.text_mobile).performClick()
        // Tapping the mobile row starts a dial intent with a tel: Uri.
        assertEquals("tel:34801234", nextStarted { it.action == Intent.ACTION_DIAL }.data.toString())
    }

    @Test
    fun ownCompanyProfileBlocksFavouriteAndRequestAndEditsTheStoredCompany() {
        logIn("business@user.example")
        val profile = Robolectric.buildActivity(CompanyProfileActivity::class.java).setup().get()
        waitLoaded(profile)

        assertEquals("Nile Container Lines", profile.text(R.id.text_company_name))
        // On their own company, the user sees no favourite heart and no claim button.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.frame_favourite).visibility)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.btn_claim_company).visibility)

        profile.findViewById<Button>(R.id.btn_request_service).performClick()
        // Requesting service from one's own company is refused with a snackbar.
        assertEquals(profile.getString(R.string.you_cant_request_service), snackbarText(profile))

        settle()
        // performIdentifierAction returns true only when the menu has the item and its action was
        // performed.
        assertTrue(profile.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.itemEditCompanyProfile, 0))
        // Editing opens company registration with the stored company's id, 1.
        assertEquals(1, nextStarted(RegisterCompanyActivity::class.java).getIntExtra("extra_company_id", -1))
    }
}
