/*
 * Collects an email, password and account type on the sign-up screen, checks them locally, and
 * passes them with a push token to the presenter. The presenter then calls back into this
 * fragment's View methods to show progress, errors, the claim-company dialog or success. The push
 * token is fetched on a background thread in onCreate, and a radio group sets the account type.
 * Both values are read when the sign-up button is tapped, and the account type is read again in
 * signUpSuccess to choose where to go next.
 */
package com.garnedex.login.signup

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.claimCompany.ClaimCompanyActivity
import com.garnedex.data.user.UserAccountType
import com.garnedex.registerCompany.RegisterCompanyActivity
import com.garnedex.utils.ProgressDialogFragment
import com.garnedex.utils.customError
import kotlinx.android.synthetic.main.fragment_signup.*
import java.io.IOException

class SignUpFragment : BaseFragment(),
        SignupContract.View {

    private val TAG = "SignUpFragment"
    /**
     * Assigned through setPresenter, which the presenter's constructor calls; a lateinit property
     * read before assignment throws, so the presenter must exist before the sign-up button is
     * tapped.
     */
    private lateinit var presenter: SignupContract.Presenter
    /**
     * Starts as BUSINESS, matching the layout until the radio group changes it; signUpSuccess also
     * reads it to decide the next screen.
     */
    private var accountTypeId = UserAccountType.BUSINESS
    private var progressDialogFragment = ProgressDialogFragment.newInstance(false)
    /**
     * Stays null until the Firebase success listener fires, so an early tap sends an empty token
     * instead.
     */
    var fcmToken: String? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_signup, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // deleteInstanceId blocks and does network I/O, so it runs off the main thread. An
        // IOException only prints the stack trace, and the current id's token is read instead.
        Thread(Runnable {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Without an executor argument the Task listener runs on the main thread, so fcmToken
            // is written there rather than on the background thread.
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(OnSuccessListener {
                fcmToken = it.token
                Log.d("FcmToken::", "token received")
            })
        }).start()
    }

    /**
     * Wiring happens here because the layout's views exist by now, and setSignInTextColor needs an
     * attached activity for its color lookup.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setSignInTextColor()
        setupSignUpButtonClick()
        setupAccountTypeRadioButtonListener()
        setupSignInButtonListener()
    }

    override fun showMessageWithId(stringId: Int) {
        showMessageOf(getString(stringId))
    }

    /**
     * A business account goes on to register its company, with null passed to newIntent; a
     * personal account only closes this screen. The activity still starts the new screen after
     * finish, because the activity object remains usable until it is destroyed.
     */
    override fun signUpSuccess() {
        if (accountTypeId == UserAccountType.BUSINESS){
            activity?.finish()
            activity?.startActivity(RegisterCompanyActivity.newIntent(activity, null))
        }else {
            activity?.finish()
        }
    }

    /**
     * Both the show and dismiss calls go to the one dialog instance created with the fragment, so
     * every show is expected to be followed by a dismiss.
     */
    override fun setLoadingIndicator(loading: Boolean) {
        if (loading) progressDialogFragment.show(activity?.supportFragmentManager, null)
        else progressDialogFragment.dismiss()
    }

    override fun setPresenter(presenter: SignupContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * These error and message callbacks hand off to BaseFragment helpers so the presenter needs no
     * Android types.
     */
    override fun showServerErrorMessage() {
        showServerError()
    }

    override fun showAuthenticationErrorMessage() {
        showAuthenticationError()
    }

    override fun showConnectionErrorMessage() {
        showConnectionError()
    }

    override fun showMessage(message: String) {
        showMessageOf(message)
    }

    /**
     * Every check runs so that both fields can show their errors together, and noErrors records
     * whether any check failed. For example, email "abc" with password "secret1" fails the email
     * pattern, and the password length of 7 passes, but noErrors is false, so no request is sent.
     */
    private fun setupSignUpButtonClick() {
        btnSignup.setOnClickListener {
            hideKeyboardIfShown()
            val email = editEmail.text.toString()
            val password = editPassword.text.toString()
            //Clear previous error messages
            layoutEmail.isErrorEnabled = false
            layoutPassword.isErrorEnabled = false

            var noErrors = true

            if (email.isEmpty()) {
                customError(layoutEmail, getString(R.string.emptyEntry))
                noErrors = false
            }

            if (password.isEmpty()) {
                customError(layoutPassword, getString(R.string.emptyEntry))
                noErrors = false
            }
            // The format check runs only on a non-empty email, so an empty field shows the
            // empty-entry message rather than a format message.
            if (email.isNotEmpty()) {
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    customError(layoutEmail, getString(R.string.valid_email))
                    noErrors = false
                }
            }
            // A password under 6 characters, e.g. 5, gets its own message. The request is sent
            // only when no other check failed, with an empty push token until one has arrived.
            if (password.length < 6) {
                customError(layoutPassword, getString(R.string.valid_password))
            }else{
                if (noErrors) presenter.signUp(email, password, accountTypeId, fcmToken ?: "")
            }
        }
    }

    private fun setupAccountTypeRadioButtonListener() {
        // Ids other than the two radio buttons leave accountTypeId unchanged.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioBtnBusiness -> {
                    accountTypeId = UserAccountType.BUSINESS
                }

                R.id.radioBtnPersonal -> {
                    accountTypeId = UserAccountType.PERSONAL
                }
            }
        }
    }

    private fun setSignInTextColor() {
        val firstText = getString(R.string.already_have_account_sign)
        val secondText = getString(R.string.sign_in)
        val text = "$firstText $secondText"
        val spannable = SpannableString(text)
        val color = ContextCompat.getColor(activity!!, R.color.blue_btn)
        // The span runs from the end of the first text to the end of the whole string, so it
        // colors the joining space and the sign-in word. For example, a 10-character first text
        // and a 7-character second text give the range [10, 18).
        spannable.setSpan(ForegroundColorSpan(color), firstText.length, text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        txtSignIn.setText(spannable, TextView.BufferType.SPANNABLE)
    }

    private fun setupSignInButtonListener() {
        // Going back relies on the previous screen in the back stack being the sign-in screen.
        txtSignIn.setOnClickListener {
            activity?.onBackPressed()
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Claiming opens ClaimCompanyActivity
     * with the company id and email, and the result for request code 1 goes to the hosting
     * activity, not to this fragment, because the activity starts it.
     */
    override fun claimCompany(companyID: Int, companyEmail: String) {
        AlertDialog.Builder(activity!!)
                .setMessage(getString(R.string.companyExists))
                .setPositiveButton(R.string.claimString, { dialogInterface, which ->
                    val intent = Intent(activity, ClaimCompanyActivity::class.java)
                    intent.putExtra(ClaimCompanyActivity.COMPANY_ID, companyID)
                    intent.putExtra(ClaimCompanyActivity.COMPANY_EMAIL, companyEmail)
                    activity?.startActivityForResult(intent, 1)
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .show()
    }


}
