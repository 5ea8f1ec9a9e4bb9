/*
 * Drives LoginActivity, opened from the dashboard's login button, against the test server. It
 * checks where log in and sign up lead for each account type, the field error texts, the claim
 * offer for a listed company email, forms sent before a push token exists, and forgot password.
 * Each test restarts the server and logs out first. The login and sign-up forms wait for their
 * push token before clicking: the login fragment's token is read by reflection, and the sign-up
 * fragment exposes it as a property. The tests read results through Robolectric's started-activity
 * queue and through the result code.
 */
package com.garnedex.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.claimCompany.ClaimCompanyActivity
import com.garnedex.dashboard.DashboardActivity
import com.garnedex.login.forgot.ForgotPasswordFragment
import com.garnedex.login.signin.LoginFragment
import com.garnedex.login.signup.SignUpFragment
import com.garnedex.registerCompany.RegisterCompanyActivity
import com.garnedex.stub.TestServer
import com.garnedex.users
import com.garnedex.waitFor
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Log in, sign up and forgot password, on LoginActivity as the Settings tab opens it, against the
 * server stand-in.
 */
@RunWith(AppTestRunner::class)
class LoginTest {

    /**
     * Compared verbatim with the input layouts' error texts.
     */
    private val REQUIRED = "This field is required"
    private val INVALID_EMAIL = "Please enter a valid email address"

    @Before
    fun setUp() {
        TestServer.restart()
        users.logout()
    }

    /** Opens LoginActivity the way a logged-out user does: Settings tab, Login. */
    private fun openLogin(): LoginActivity {
        // Built straight after setUp's logout, so the Settings tab shows its login button.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<TextView>(R.id.button_login).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // Built from the captured intent so any extras the dashboard set reach LoginActivity.
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /**
     * Login, sign up and forgot password each replace the fragment in this container.
     */
    private fun fragment(activity: LoginActivity) = activity.supportFragmentManager.findFragmentById(R.id.frag_container)

    /** The login fragment drops clicks until the Firebase stand-in's token has arrived. */
    private fun loginTokenArrived(activity: LoginActivity) = LoginFragment::class.java.getDeclaredField("fcmToken")
        .apply { isAccessible = true }.get(fragment(activity)) != null

    /**
     * A null password leaves the password field untouched, as the forgot password step uses it.
     */
    private fun fill(activity: Activity, email: String, password: String?) {
        activity.findViewById<EditText>(R.id.editEmail).setText(email)
        password?.let { activity.findViewById<EditText>(R.id.editPassword).setText(it) }
    }

    /**
     * Returns as soon as the click is made, so callers wait for whatever outcome they expect.
     */
    private fun logIn(email: String, password: String = "password1"): LoginActivity {
        val activity = openLogin()
        waitFor { loginTokenArrived(activity) }
        fill(activity, email, password)
        activity.findViewById<TextView>(R.id.buttonLogin).performClick()
        return activity
    }

    /**
     * Null when the layout shows no error.
     */
    private fun error(activity: Activity, layoutId: Int) =
        activity.findViewById<TextInputLayout>(layoutId).error?.toString()

    /**
     * Null while no Snackbar is shown.
     */
    private fun snackbar(activity: Activity) = activity.window.decorView
        .findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

    private fun waitForStart(activity: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent from the queue on every call, so the first
        // non-null one must be kept here or it would be lost.
        waitFor { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    @Test
    fun loginGoesHomeOrToCompanyRegistrationByAccountTypeAndState() {
        // Home (null), registration (false) or the awaiting-approval screen (true).
        for ((email, waiting) in listOf("personal@user.example" to null, "business@user.example" to null,
                "newbusiness@user.example" to false, "pending@user.example" to true)) {
            // Logged out on every pass so each account starts from an empty session.
            users.logout()
            val activity = logIn(email)
            waitFor { activity.isFinishing }
            // The stored token carries a Bearer prefix.
            assertTrue(users.userToken!!.startsWith("Bearer "))
            if (waiting == null) {
                // Accounts that go home finish with result code 1 and count as logged in.
                assertEquals(1, shadowOf(activity).resultCode)
                assertTrue(users.isLogin())
            } else {
                val intent = waitForStart(activity)
                assertEquals(RegisterCompanyActivity::class.java.name, intent.component!!.className)
                assertEquals(waiting, intent.getBooleanExtra("extra_company_not_verified", false))
                // Accounts sent to company registration finish logged in only partly, so isLogin
                // stays false.
                assertFalse(users.isLogin())
            }
        }
        // Checked after the loop, so this is the company id stored by the last account, the
        // awaiting-approval one.
        assertEquals(8, users.companyId)
    }

    @Test
    fun loginChecksTheFieldsAndReportsWrongCredentials() {
        val activity = logIn("", "")
        // Empty fields fail locally, with no request sent, and both layouts show the required
        // error.
        assertEquals(REQUIRED, error(activity, R.id.layoutEmail))
        assertEquals(REQUIRED, error(activity, R.id.layoutPassword))

        fill(activity, "not-an-email", "password1")
        activity.findViewById<TextView>(R.id.buttonLogin).performClick()
        assertEquals(INVALID_EMAIL, error(activity, R.id.layoutEmail))
        // A valid password clears its earlier error even while the email is still rejected.
        assertNull(error(activity, R.id.layoutPassword))

        fill(activity, "personal@user.example", "wrong-password")
        activity.findViewById<TextView>(R.id.buttonLogin).performClick()
        // Well-formed but wrong credentials reach the server, and its reply shows as a Snackbar.
        waitFor { snackbar(activity) == "Wrong email or password" }
    }

    private fun openSignUp(): LoginActivity {
        val activity = openLogin()
        activity.findViewById<TextView>(R.id.textSignUp).performClick()
        // Unlike the login fragment, the sign-up fragment's token is readable directly.
        waitFor { (fragment(activity) as? SignUpFragment)?.fcmToken != null }
        return activity
    }

    private fun signUp(activity: LoginActivity, email: String, password: String, personal: Boolean = false) {
        fill(activity, email, password)
        // Business is the default choice, so the personal radio is clicked only when asked.
        if (personal) activity.findViewById<TextView>(R.id.radioBtnPersonal).performClick()
        activity.findViewById<TextView>(R.id.btnSignup).performClick()
    }

    @Test
    fun businessSignUpLogsInAndGoesToCompanyRegistrationPersonalGoesHome() {
        val business = openSignUp()
        signUp(business, "fresh@firm.example", "secret1")
        val intent = waitForStart(business)
        assertEquals(RegisterCompanyActivity::class.java.name, intent.component!!.className)
        assertTrue(business.isFinishing)
        // The business sign-up leaves account type 1 stored.
        assertEquals(1, users.userAccountId)

        users.logout()
        val personal = openSignUp()
        signUp(personal, "fresh@person.example", "secret1", personal = true)
        waitFor { personal.isFinishing }
        // A personal sign-up finishes without starting any other screen.
        assertNull(shadowOf(personal).nextStartedActivity)
        assertTrue(users.isLogin())
    }

    @Test
    fun signUpWithAListedCompanyEmailOffersTheClaim() {
        val activity = openSignUp()
        signUp(activity, "ops@delta-freight.example", "secret1")
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.companyExists),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // Accepting the offer starts the claim screen with the listed company's id and the email
        // that was typed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val intent = waitForStart(activity)
        assertEquals(ClaimCompanyActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra(ClaimCompanyActivity.COMPANY_ID, -1))
        assertEquals("ops@delta-freight.example", intent.getStringExtra(ClaimCompanyActivity.COMPANY_EMAIL))
    }

    @Test
    fun formsSentBeforeThePushTokenHasArrivedStillGoOut() {
        // While the test holds the Firebase stand-in, no push token can arrive.
        synchronized(FirebaseInstanceId.getInstance()) {
            val activity = openLogin()
            activity.findViewById<TextView>(R.id.textSignUp).performClick()
            // Waits only for the fragment, since no token can arrive while the lock is held.
            waitFor { fragment(activity) is SignUpFragment }
            signUp(activity, "fresh@person.example", "secret1", personal = true)
            // The sign-up still completes without a token, and so does the login below.
            waitFor { activity.isFinishing }
            assertTrue(users.isLogin())

            users.logout()
            val login = openLogin()
            fill(login, "fresh@person.example", "secret1")
            login.findViewById<TextView>(R.id.buttonLogin).performClick()
            waitFor { login.isFinishing }
            assertTrue(users.isLogin())
        }
    }

    @Test
    fun signUpChecksTheFields() {
        val activity = openSignUp()
        signUp(activity, "", "secret1")
        assertEquals(REQUIRED, error(activity, R.id.layoutEmail))

        // One click reports both errors: the email without a dot-suffixed domain, and the
        // five-character password.
        signUp(activity, "fresh@firm", "12345")
        assertEquals(INVALID_EMAIL, error(activity, R.id.layoutEmail))
        assertEquals("The password must have at least 6 characters", error(activity, R.id.layoutPassword))
    }

    @Test
    fun forgotPasswordChecksTheEmailThenShowsTheServerMessageAndCloses() {
        val activity = openLogin()
        activity.findViewById<TextView>(R.id.txtForgotPassword).performClick()
        waitFor { fragment(activity) is ForgotPasswordFragment }
        val send = activity.findViewById<TextView>(R.id.btnSend)

        send.performClick()
        // The forgot password form uses its own email layout, inputLayoutEmail.
        assertEquals(REQUIRED, error(activity, R.id.inputLayoutEmail))
        fill(activity, "personal@", null)
        send.performClick()
        assertEquals(INVALID_EMAIL, error(activity, R.id.inputLayoutEmail))

        fill(activity, "personal@user.example", null)
        send.performClick()
        // On success the form gives way to the login fragment, and the server's message shows as a
        // Snackbar.
        waitFor { fragment(activity) is LoginFragment }
        waitFor { snackbar(activity) == "We have e-mailed your password reset link!" }
    }
}
