package com.garnedex.claimCompany

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.claimVerification.ClaimVerificationActivity
import com.garnedex.companyDetails.nextStarted
import com.garnedex.companyDetails.openDetails
import com.garnedex.companyDetails.snackbarText
import com.garnedex.logIn
import com.garnedex.login.LoginActivity
import com.garnedex.stub.TestServer
import com.garnedex.users
import com.garnedex.waitFor
import com.garnedex.waitForReplies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream

@RunWith(AppTestRunner::class)
class ClaimCompanyTest {

    @Before
    fun setUp() = TestServer.restart()

    /**
     * setup() takes the screen through create, start and resume with the given intent, which
     * carries the company id.
     */
    private fun openVerification(intent: Intent) =
        Robolectric.buildActivity(ClaimVerificationActivity::class.java, intent).setup().get()

    /**
     * Sets each pair's text straight on its TextView. An id missing from the layout throws a
     * NullPointerException instead of being skipped.
     */
    private fun Activity.type(vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> findViewById<TextView>(id).text = text }

    /**
     * Spreads a code over the four single-character boxes: "ABCD" puts A, B, C and D in boxes one
     * to four. A code shorter than four characters throws StringIndexOutOfBoundsException, and
     * characters past the fourth are ignored.
     */
    private fun Activity.typeCode(code: String) = type(
        R.id.verification_one_txt to code.substring(0, 1), R.id.verification_two_txt to code.substring(1, 2),
        R.id.verification_three_txt to code.substring(2, 3), R.id.verification_four_txt to code.substring(3, 4))

    /**
     * The error text under a TextInputLayout, or null when it shows none. The tests tell a passing
     * field from a failing one by this value.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /** Runs [action] and returns what the stand-in printed meanwhile (the mails it would send). */
    private fun mailsDuring(action: () -> Unit): String {
        val mails = ByteArrayOutputStream()
        val out = System.out
        // Each byte goes both to the real console and to the buffer, so output still shows while
        // it is captured. Autoflush is on, so each println reaches the buffer at once.
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) { out.write(b); mails.write(b) }
        }, true))
        // The finally puts the real stream back even when the action throws, so later output is
        // not captured by a failed step.
        try { action() } finally { System.setOut(out) }
        // Decodes the captured bytes with the platform default charset.
        return mails.toString()
    }

    /** Continues on the claim screen; returns the verification screen it opens and the code mailed. */
    private fun continueClaim(claim: Activity, companyId: Int): Pair<Activity, String> {
        // lateinit because the intent is only assigned inside the lambda. Reading it had the
        // lambda not run would throw.
        lateinit var verifying: Intent
        val mails = mailsDuring {
            claim.findViewById<View>(R.id.continueClaim).performClick()
            verifying = nextStarted(ClaimVerificationActivity::class.java)
        }
        // Only the line for this company matches, and \w{4} takes the four word characters after
        // the colon: "claim code for company 2: AB12" gives AB12. If no such line was printed,
        // find returns null and !! fails the test.
        val code = Regex("claim code for company $companyId: (\\w{4})").find(mails)!!.groupValues[1]
        // The screen is built after capture has ended, so its own output is not scanned.
        return openVerification(verifying) to code
    }

    /** Sends [code], taps the login action of the success dialog and returns the dialog's message. */
    private fun Activity.claimWith(code: String): String {
        typeCode(code)
        findViewById<View>(R.id.continueClaim).performClick()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val success = ShadowDialog.getLatestDialog() as AlertDialog
        val message = success.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The positive button is the login action, so the login screen is expected to start next.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        nextStarted(LoginActivity::class.java)
        return message
    }

    @Test
    fun claimingWithTheMailedCodeGivesTheCompanyAUserAndAWrongCodeIsRefused() {
        users.logout()
        // Logged out, company 2 offers the claim button. Its tap starts the claim screen, which is
        // then built from the very intent it started.
        openDetails(2).findViewById<View>(R.id.btn_claim_company).performClick()
        val claim = Robolectric.buildActivity(ClaimCompanyActivity::class.java, nextStarted(ClaimCompanyActivity::class.java))
            .setup().get()
        assertEquals(
            "A verification code will be sent to ops@delta-freight.example. Do you want to continue claiming this company?",
            claim.findViewById<TextView>(R.id.claimCompanyMessage).text.toString())

        val (verification, code) = continueClaim(claim, 2)
        // Logged out, the verification screen also asks for a new password.
        assertEquals(View.VISIBLE, verification.findViewById<View>(R.id.layoutPassword).visibility)
        verification.type(R.id.editPassword to "secret1", R.id.editConfirmPassword to "secret1")
        verification.typeCode("0000") // never a claim code
        verification.findViewById<View>(R.id.continueClaim).performClick()
        waitFor { snackbarText(verification) == "Invalid Code" }

        // The mailed code then succeeds, and the dialog uses the logged-out wording.
        assertEquals(verification.getString(R.string.claimVerifiedSuccessfully_notLoggedIn), verification.claimWith(code))
        // The company now has a user, so it is no longer claimable.
        assertEquals(View.GONE, openDetails(2).findViewById<View>(R.id.btn_claim_company).visibility)
    }

    @Test
    fun verificationChecksBoxesAndPasswordsWhenLoggedOutAndTakesTheCodeAloneWhenLoggedIn() {
        users.logout()
        // Opened directly with company 3's id, since the checks up to the logged-in part run on
        // the screen alone.
        val verification = openVerification(Intent().putExtra(ClaimVerificationActivity.COMPANY_ID, 3))
        val continueClaim = verification.findViewById<View>(R.id.continueClaim)
        val required = verification.getString(R.string.emptyEntry)

        // With every field empty, one tap shows the code error and the required-entry error on
        // both password fields.
        continueClaim.performClick()
        assertEquals(View.VISIBLE, verification.findViewById<View>(R.id.access_code_error_text_view).visibility)
        assertEquals(required, verification.error(R.id.layoutPassword))
        assertEquals(required, verification.error(R.id.layoutConfirmPassword))

        verification.typeCode("ABCD")
        verification.type(R.id.editPassword to "abc12", R.id.editConfirmPassword to "abc12")
        // A filled code hides the code error, while five characters ("abc12") fail the password
        // rule.
        continueClaim.performClick()
        assertEquals(View.GONE, verification.findViewById<View>(R.id.access_code_error_text_view).visibility)
        assertEquals(verification.getString(R.string.valid_password), verification.error(R.id.layoutPassword))

        // Six characters clear the password error, but a confirmation that differs is refused.
        verification.type(R.id.editPassword to "abc123", R.id.editConfirmPassword to "abc124")
        continueClaim.performClick()
        assertNull(verification.error(R.id.layoutPassword))
        assertEquals(verification.getString(R.string.invalid_confirm_password), verification.error(R.id.layoutConfirmPassword))
        assertNull(snackbarText(verification)) // nothing was sent

        // Logged in there are no password fields; the success dialog's login action logs out.
        logIn("personal@user.example")
        // Built after logIn, so the claim screen sees the session from the start.
        val claim = Robolectric.buildActivity(ClaimCompanyActivity::class.java,
            Intent().putExtra(ClaimCompanyActivity.COMPANY_ID, 3)).setup().get()
        val (loggedIn, code) = continueClaim(claim, 3)
        assertEquals(View.GONE, loggedIn.findViewById<View>(R.id.layoutPassword).visibility)
        assertEquals(View.GONE, loggedIn.findViewById<View>(R.id.layoutConfirmPassword).visibility)
        assertEquals(loggedIn.getString(R.string.claimVerifiedSuccessfully_loggedIn), loggedIn.claimWith(code))
        assertFalse(users.isLogin())
    }

    @Test
    fun leavingAClaimScreenWhileItsRequestIsRunningIsNoCrash() {
        users.logout()
        // The claim request is sent, and while it is still running the screen is paused, stopped
        // and destroyed.
        val claim = Robolectric.buildActivity(ClaimCompanyActivity::class.java,
            Intent().putExtra(ClaimCompanyActivity.COMPANY_ID, 3)).setup()
        claim.get().findViewById<View>(R.id.continueClaim).performClick()
        claim.pause().stop().destroy()
        // Lets the HTTP client finish and runs the reply callbacks against the destroyed screen.
        // The test passes as long as nothing throws.
        waitForReplies()

        val verification = Robolectric.buildActivity(ClaimVerificationActivity::class.java,
            Intent().putExtra(ClaimVerificationActivity.COMPANY_ID, 3)).setup()
        verification.get().type(R.id.editPassword to "secret1", R.id.editConfirmPassword to "secret1")
        verification.get().typeCode("0000")
        verification.get().findViewById<View>(R.id.continueClaim).performClick()
        // The same for the verification request, here with a wrong code, so its reply is a
        // refusal.
        verification.pause().stop().destroy()
        waitForReplies()
    }
}
