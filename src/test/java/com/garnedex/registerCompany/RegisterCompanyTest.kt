/*
 * Exercises the four-step company registration flow through Robolectric-built activities against a
 * restarted test server. Each test logs in through the login screen and opens the registration
 * activity from one of three places: the intent login starts, the profile's edit menu, or
 * newIntent with a company id. Steps advance with the Next button and are read back as the
 * fragment in the content frame. Results are checked in the activity's shared registerRequest and,
 * through the company repository, in what the server then holds. Loads finish asynchronously, so
 * setUp and the helpers poll with waitFor.
 */
package com.garnedex.registerCompany

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.companyProfile.CompanyProfileActivity
import com.garnedex.data.company.Company
import com.garnedex.data.company.source.CompanyDataSource
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.company.source.remote.CompanyRemoteDataSource
import com.garnedex.data.syncData.AllData
import com.garnedex.login.LoginActivity
import com.garnedex.login.signin.LoginFragment
import com.garnedex.registerCompany.RegistrationStep1.FirstStepRegistrationFragment
import com.garnedex.registerCompany.RegistrationStep2.SecondStepRegistrationFragment
import com.garnedex.registerCompany.RegistrationStep3.ThirdStepRegistrationFragment
import com.garnedex.registerCompany.RegistrationStep4.FourthStepRegistrationFragment
import com.garnedex.registerCompany.RegistrationStep4.SubCategoryAdapter
import com.garnedex.splash.SplashActivity
import com.garnedex.stub.TestServer
import com.garnedex.installCamera
import com.garnedex.text
import com.garnedex.users
import com.garnedex.utils.ProgressDialogFragment
import com.garnedex.waitFor
import com.garnedex.writeImage
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AppTestRunner::class)
class RegisterCompanyTest {

    /**
     * Used only by details() to read back what the server stored, apart from the activity under
     * test.
     */
    private val companies = CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance())

    @Before
    fun setUp() {
        // Restarted before every test, so each test talks to a freshly started server rather than
        // one an earlier test has written to.
        TestServer.restart()
        // Every test starts logged out, and logIn then picks the account the registration screen
        // opens for.
        users.logout()
        // The splash screen stores the lookups the pickers list.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash load is asynchronous, so the test waits for the stored data before any picker
        // is opened.
        waitFor { AllData.getInstance().mainData != null }
        // The splash screen may have queued a started activity. Clearing the queue means
        // nextStartedActivity later returns only what the test itself triggered, such as the
        // intent logIn returns.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    }

    // ------------------------------------------------------------------ jobs

    @Test
    fun newBusinessUserRegistersACompanyInFourSteps() {
        val activity = open(logIn("newbusiness@user.example"))
        // Step one pre-fills the email from the logged-in account. Waiting for it means the
        // account data has arrived before any field is typed.
        waitFor { text(activity, R.id.editEmail) == "newbusiness@user.example" }
        type(activity, R.id.editName, "Red Sea Agency")
        type(activity, R.id.editAddress, "1 Harbour Road")
        type(activity, R.id.editPhone, "1234567")
        activity.findViewById<CountryCodePicker>(R.id.countryCodePicker).setCountryForNameCode("EG")
        next(activity)
        waitFor { step(activity) is SecondStepRegistrationFragment }
        // The phone's country code gives the country, which the user may still change.
        assertEquals("Egypt", text(activity, R.id.txtCountry))

        // Each layout click opens a searchable list dialog, and pick selects an entry by its
        // title.
        click(activity, R.id.layoutCountry)
        pick("United Arab Emirates")
        click(activity, R.id.layoutPort)
        pick("Jebel Ali")
        type(activity, R.id.editFax, "7654321")
        next(activity)
        waitFor { step(activity) is ThirdStepRegistrationFragment }

        click(activity, R.id.layoutBusinessType)
        pick("Shipping Agent")
        click(activity, R.id.layoutCategory)
        pick("Logistics")
        type(activity, R.id.editWebsite, "http://red-sea.example")
        // Step three requires a logo, as laterStepsFlagMissingChoices shows, so one is supplied
        // through the gallery path before Next.
        pickLogoFromGallery(activity)
        next(activity)
        waitFor { step(activity) is FourthStepRegistrationFragment }

        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the subcategory rows for the chosen category are bound. Clicking the row at
        // position 1 then ticks it, and the server later reports it as subcategory id 9.
        waitFor { list.childCount == 3 }
        list.getChildAt(1).performClick()
        next(activity)
        // The success dialog with an OK button appears only once the upload and the registration
        // have completed, so its presence ends the wait.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.btn_ok) != null }

        // The company id now held by the session is looked up on the server, so the checks below
        // test what was stored, not what the form showed.
        val company = details(users.getCompanyId())
        assertEquals("Red Sea Agency", company.companyName)
        assertEquals(3, company.portId)
        assertEquals(listOf(9), company.subcategories.map { it.id })
        // A logo picked in this flow is uploaded, and the stored URL carries the server's
        // users-images prefix.
        assertTrue(company.logoImage!!.imageUrl!!.startsWith("uploads/users-images/"))
        assertTrue(users.profileCompleted)

        // Confirming the success dialog finishes the registration activity.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_ok).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ownerEditsTheCompanyFromTheProfile() {
        logIn("business@user.example")
        val profile = Robolectric.buildActivity(CompanyProfileActivity::class.java).setup().get()
        // The edit menu item starts the registration activity for this company; its intent is
        // taken from the profile's shadow.
        shadowOf(profile).clickMenuItem(R.id.itemEditCompanyProfile)
        val activity = open(shadowOf(profile).nextStartedActivity)
        // In edit mode step one is filled from the stored company, so seeing the stored name means
        // that load has finished.
        waitFor { text(activity, R.id.editName) == "Nile Container Lines" }
        assertEquals("info@nile-lines.example", text(activity, R.id.editEmail))
        type(activity, R.id.editName, "Nile Lines")
        next(activity)
        waitFor { step(activity) is SecondStepRegistrationFragment }
        // Steps two and three likewise show the stored port and category, and Next is pressed
        // without changing them.
        assertEquals("Alexandria", text(activity, R.id.txtPort))
        next(activity)
        waitFor { step(activity) is ThirdStepRegistrationFragment }
        assertEquals("Shipping", text(activity, R.id.txtCategory))
        next(activity)
        waitFor { step(activity) is FourthStepRegistrationFragment }
        next(activity)
        // In edit mode the last Next updates the company, and the activity finishes with a toast
        // instead of the success dialog.
        waitFor { activity.isFinishing }

        assertEquals(activity.getString(R.string.update_success), ShadowToast.getTextOfLatestToast())
        val company = details(1)
        assertEquals("Nile Lines", company.companyName)
        // Subcategories left untouched in step four stay as stored.
        assertEquals(listOf(5, 6), company.subcategories.map { it.id })
        // The logo was not changed, so it was not uploaded again.
        assertEquals("uploads/logos/company-1.png", company.logoImage!!.imageUrl)
    }

    @Test
    fun editsMadeBeforeARecreationOutliveTheCompanyReload() {
        logIn("business@user.example")
        val controller = Robolectric.buildActivity(RegisterCompanyActivity::class.java,
                RegisterCompanyActivity.newIntent(RuntimeEnvironment.getApplication(), 1)).setup()
        val activity = controller.get()
        waitFor { text(activity, R.id.editName) == "Nile Container Lines" }
        next(activity)
        waitFor { step(activity) is SecondStepRegistrationFragment }
        click(activity, R.id.layoutPort)
        pick("Port Said")
        // The picked port's id lives in the activity's registerRequest, which is what the
        // recreation must keep.
        val portSaid = activity.registerRequest.portId

        // recreate destroys and rebuilds the activity as on a configuration change, and the new
        // instance loads the company again.
        val recreated = controller.recreate().get()
        // A gone progress bar means the reload has finished. Only then does the check below show
        // whether the reload overwrote the user's pick.
        waitFor { recreated.findViewById<View>(R.id.progressBar).visibility == View.GONE }

        assertEquals(portSaid, recreated.registerRequest.portId)
    }

    @Test
    fun aFailedCompanyLoadStopsTheSpinnerAndSaysWhy() {
        logIn("business@user.example")
        // Stopping the server after login makes the company load fail at the connection. The
        // activity must then hide its spinner and show the connection error toast.
        TestServer.stop()
        val activity = Robolectric.buildActivity(RegisterCompanyActivity::class.java,
                RegisterCompanyActivity.newIntent(RuntimeEnvironment.getApplication(), 1)).setup().get()

        waitFor { activity.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals(activity.getString(R.string.connectionError), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun businessUserWithUnverifiedCompanySeesTheAwaitingApprovalScreen() {
        val activity = open(logIn("pending@user.example"))
        // An account whose company is not yet verified gets the success fragment as its first step
        // instead of step one. Its OK button finishes the activity.
        assertTrue(step(activity) is RegisterSuccessFragment)
        activity.findViewById<View>(R.id.btnOk).performClick()
        assertTrue(activity.isFinishing)
    }

    // ------------------------------------------------------------------ rules

    @Test
    fun stepOneFlagsEmptyAndMalformedFields() {
        val activity = open(logIn("newbusiness@user.example"))
        waitFor { text(activity, R.id.editEmail).isNotEmpty() }
        // The email was pre-filled, so it is cleared to test its required check alongside the
        // fields that are still empty.
        type(activity, R.id.editEmail, "")
        next(activity)
        val required = activity.getString(R.string.emptyEntry)
        // Every required field of step one shows the same empty-entry message on its
        // TextInputLayout.
        for (id in listOf(R.id.layoutName, R.id.layoutEmail, R.id.layoutPhone, R.id.layoutAddress)) {
            assertEquals(required, error(activity, id))
        }

        type(activity, R.id.editEmail, "not-an-email")
        type(activity, R.id.editName, "Red Sea Agency")
        next(activity)
        // A malformed email gets its own message, the now-filled name loses its error, and the
        // flow stays on step one.
        assertEquals(activity.getString(R.string.valid_email), error(activity, R.id.layoutEmail))
        assertNull(error(activity, R.id.layoutName))
        assertTrue(step(activity) is FirstStepRegistrationFragment)
    }

    @Test
    fun laterStepsFlagMissingChoices() {
        val activity = open(logIn("newbusiness@user.example"))
        waitFor { text(activity, R.id.editEmail).isNotEmpty() }
        val required = activity.getString(R.string.emptyEntry)

        // Jumps straight to step two through the activity's step method, so that step's validation
        // is checked on its own.
        activity.startSecondStepRegistrationFragment(false)
        waitFor { step(activity) is SecondStepRegistrationFragment }
        next(activity)
        assertEquals(required, error(activity, R.id.layoutCountry))
        assertEquals(required, error(activity, R.id.layoutPort))

        activity.startThirdStepRegistrationFragment(false)
        waitFor { step(activity) is ThirdStepRegistrationFragment }
        next(activity)
        for (id in listOf(R.id.layoutWebsite, R.id.layoutCategory, R.id.layoutBusinessType, R.id.layoutCompanyLogo)) {
            assertEquals(required, error(activity, id))
        }

        // Step four lists subcategories for a parent category, so one is set on the shared request
        // before it opens.
        activity.registerRequest.parentCategoryId = 2
        activity.startFourthStepRegistrationFragment(false)
        waitFor { step(activity) is FourthStepRegistrationFragment }
        next(activity)
        // Step four reports that no subcategory is ticked in a snackbar rather than on a field.
        waitFor { snackbar(activity) == activity.getString(R.string.choose_subcategory) }
    }

    @Test
    fun aRecycledSubcategoryRowShowsAndTogglesItsOwnCategory() {
        val activity = open(logIn("newbusiness@user.example"))
        waitFor { text(activity, R.id.editEmail).isNotEmpty() }
        activity.registerRequest.parentCategoryId = 2
        activity.startFourthStepRegistrationFragment(false)
        waitFor { step(activity) is FourthStepRegistrationFragment }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 3 }
        list.getChildAt(1).performClick()

        // The ticked row of Customs Clearance is bound again to Freight Forwarding, as in a
        // scrolled list, and tapped.
        val row = list.findViewHolderForAdapterPosition(1) as SubCategoryAdapter.CategoryHolder
        (list.adapter as SubCategoryAdapter).onBindViewHolder(row, 0)
        row.itemView.performClick()

        // Row 1 was ticked first, adding 9. The row rebound to position 0 must toggle that
        // position's own item, adding 8 and leaving 9 alone, which gives 9, 8 in tap order.
        assertEquals(listOf(9, 8), activity.registerRequest.subCategories)
    }

    @Test
    fun allPortsEntryStandsForEveryPortOfTheCountry() {
        val activity = open(logIn("newbusiness@user.example"))
        waitFor { text(activity, R.id.editEmail).isNotEmpty() }
        activity.startSecondStepRegistrationFragment(false)
        waitFor { step(activity) is SecondStepRegistrationFragment }
        click(activity, R.id.layoutCountry)
        pick("Netherlands")
        click(activity, R.id.layoutPort)
        val ports = listIn(ShadowDialog.getLatestDialog().window!!.decorView)!!.adapter
        // A country's port list starts with an extra All entry before the country's own ports.
        assertEquals(listOf("All", "Rotterdam", "Amsterdam"), (0 until ports.count).map { ports.getItem(it) })
        pick("All")
        // Picking All sets supportAllPorts to 1 and leaves portId null, and step two still accepts
        // this as a choice.
        assertEquals(1, activity.registerRequest.supportAllPorts)
        assertNull(activity.registerRequest.portId)
        next(activity)
        waitFor { step(activity) is ThirdStepRegistrationFragment }
    }

    @Test
    fun logoCanBeTakenWithTheCamera() {
        val activity = open(logIn("newbusiness@user.example"))
        waitFor { text(activity, R.id.editEmail).isNotEmpty() }
        activity.startThirdStepRegistrationFragment(false)
        waitFor { step(activity) is ThirdStepRegistrationFragment }
        installCamera()

        val request = chooseLogoFrom(activity, R.id.camera_btn)
        // The camera is asked to write to the output URI in the request. The test writes an image
        // there itself and then returns an empty OK result, as a camera app would.
        writeImage(File(request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        waitFor { activity.registerRequest.path != null }
        // imageChanged marks that the logo must be uploaded on submit, in contrast with the
        // unchanged logo of the edit test.
        assertTrue(activity.registerRequest.imageChanged)
        assertTrue(File(activity.registerRequest.path!!).isFile)
    }

    @Test
    fun refusedLogoUploadIsReportedAndNothingIsRegistered() {
        val activity = open(logIn("newbusiness@user.example"))
        waitFor { text(activity, R.id.editEmail).isNotEmpty() }
        // The request gets a logo path marked as changed plus one subcategory, so submitting from
        // step four goes straight to the upload.
        val logo = File(activity.cacheDir, "logo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        activity.registerRequest.apply { path = logo.path; imageChanged = true; subCategories.add(8) }
        activity.startFourthStepRegistrationFragment(false)
        waitFor { step(activity) is FourthStepRegistrationFragment }
        // The session is no longer known to the server, which refuses the upload.
        users.userToken = "Bearer expired"
        next(activity)
        waitFor { snackbar(activity) != null }
        // After the refused upload, the progress dialog is gone, the account still has no company
        // (-1), and the activity stays open for another try.
        assertTrue(activity.supportFragmentManager.fragments.none { it is ProgressDialogFragment })
        assertEquals(-1, users.getCompanyId())
        assertTrue(!activity.isFinishing)
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through the login screen; returns the activity the login screen starts, if any. */
    private fun logIn(email: String): Intent? {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val fragment = login.supportFragmentManager.findFragmentById(R.id.frag_container) as LoginFragment
        // Reflection reads the login fragment's private fcmToken, so the test waits until it is
        // set before logging in.
        val token = LoginFragment::class.java.getDeclaredField("fcmToken").apply { isAccessible = true }
        waitFor { token.get(fragment) != null }
        type(login, R.id.editEmail, email)
        type(login, R.id.editPassword, "password1")
        login.findViewById<View>(R.id.buttonLogin).performClick()
        // A non-null session token means the login response has been stored.
        waitFor { users.userToken != null }
        // Null when login starts no activity; open then fails on its non-null assertion.
        return shadowOf(login).nextStartedActivity
    }

    private fun open(intent: Intent?): RegisterCompanyActivity {
        // The intent must target the registration activity; which flow runs depends on where the
        // intent came from.
        assertEquals(RegisterCompanyActivity::class.java.name, intent!!.component!!.className)
        val activity = Robolectric.buildActivity(RegisterCompanyActivity::class.java, intent).setup().get()
        // The activity adds its first fragment asynchronously, so callers receive it only once a
        // step is showing.
        waitFor { step(activity) != null }
        return activity
    }

    /**
     * The current step is the fragment in the content frame, or null before the first one is
     * added.
     */
    private fun step(activity: RegisterCompanyActivity): Fragment? =
            activity.supportFragmentManager.findFragmentById(R.id.contentFrame)

    /**
     * Null when the layout shows no error, which lets tests check that an error was cleared.
     */
    private fun error(activity: Activity, id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()

    /**
     * Uses the support design library's id for the snackbar text; null when no snackbar is shown.
     */
    private fun snackbar(activity: Activity) =
            activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

    private fun type(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun next(activity: Activity) = click(activity, R.id.btnNext)

    /** Picks the entry with this title in the search dialog now shown. */
    private fun pick(title: String) {
        val dialog = ShadowDialog.getLatestDialog()
        val list = listIn(dialog.window!!.decorView)!!
        // first throws when no entry has this title, so a mistyped title fails the test at once.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == title }
        list.performItemClick(null, position, 0)
        assertTrue(!dialog.isShowing)
    }

    /**
     * Searches the dialog's view tree depth first and returns the first ListView in child order,
     * or null when there is none.
     */
    private fun listIn(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).mapNotNull { listIn(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** Taps the logo and the source button (gallery or camera); returns the request started. */
    private fun chooseLogoFrom(activity: RegisterCompanyActivity, button: Int): ShadowActivity.IntentForResult {
        // Storage permissions are granted before the tap, so the flow does not stop at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(activity, R.id.imgCompanyLogo)
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        // Returns what the source button started for result; the caller answers it with
        // receiveResult.
        return shadowOf(activity).nextStartedActivityForResult
    }

    /** Hands back a small image file the test writes as the picked one. */
    private fun pickLogoFromGallery(activity: RegisterCompanyActivity) {
        val request = chooseLogoFrom(activity, R.id.gallery_btn)
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val image = writeImage(File(activity.cacheDir, "picked.png"))
        // The result carries a file URI to an image written in the cache dir, and the activity
        // sets registerRequest.path once it has handled it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        waitFor { activity.registerRequest.path != null }
    }

    /** The company as the server now holds it. */
    private fun details(id: Int): Company {
        // Only onSuccess fills this local, so any error callback leaves it null and waitFor never
        // sees it set.
        var company: Company? = null
        companies.getCompanyDetails(id, users.userToken, object : CompanyDataSource.CompanyDetailsCallBack {
            override fun onSuccess(found: Company) {
                company = found
            }

            override fun onAuthenticationError() {}
            override fun onServerError() {}
            override fun onConnectionError() {}
            override fun onCustomError(message: String) {}
        })
        waitFor { company != null }
        return company!!
    }
}
