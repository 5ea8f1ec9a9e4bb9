/*
 * Runs the sign-in screen: it validates the email and password fields, hands them to the presenter
 * with a push token, and carries out whichever navigation or message the presenter calls back
 * with. onCreate starts a background thread that resets the Firebase instance id and later stores
 * the new token in fcmToken, so a login tapped before that arrives sends an empty token.
 * onActivityCreated wires the click listeners and the coloured sign-up text onto the inflated
 * layout. The presenter must be attached through setPresenter before the login button is tapped.
 * Each navigation method first sends a local BROADCAST_LOGOUT broadcast.
 */
package com.garnedex.login.signin

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.content.Intent

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.login.LoginActivity
import com.garnedex.registerCompany.RegisterCompanyActivity
import com.garnedex.utils.Constants
import com.garnedex.utils.NoChangingBackgroundTextInputLayout
import com.garnedex.utils.ProgressDialogFragment
import com.garnedex.utils.customError

import java.io.IOException

/**
 * Implements the view side of LoginContract; every callback from the presenter lands in one of the
 * overrides below.
 */
class LoginFragment : BaseFragment(), LoginContract.View {
    private val TAG = "LoginFragment"
    /**
     * Assigned only through setPresenter, which LoginPresenter's init block calls; tapping login
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: LoginContract.Presenter
    /**
     * Stays null until the Firebase success listener runs, so it is written from that callback and
     * read later on a click.
     */
    private var fcmToken: String? = null
    /**
     * One dialog instance per fragment, shown and dismissed repeatedly by setLoadingIndicator.
     */
    private var progressDialogFragment = ProgressDialogFragment.newInstance(false)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_login, container, false)

    /**
     * The layout is inflated in onCreateView before this runs, so the view!! lookups in the setup
     * methods find their widgets.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setSignUpTextColor()
        setupLoginButtonClickListener()
        setupSignUpButtonClickListener()
        setForgotPasswordButtonListener()
    }

    private fun setForgotPasswordButtonListener() {
        view!!.findViewById<TextView>(R.id.txtForgotPassword)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getLoginActivity()?.navigateToForgotPasswordFragment()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reset the Firebase instance id off the main thread so a fresh FCM token is fetched
        object : Thread() {
            override fun run() {
                try {
                    // The instance id is deleted before a new one is requested, so the token read
                    // afterwards belongs to the new id. If this throws, the current id's token is
                    // read instead.
                    FirebaseInstanceId.getInstance().deleteInstanceId()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // The success listener is registered from the background thread and only stores
                // the token; a failed task leaves fcmToken null.
                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                    override fun onSuccess(instanceIdResult: InstanceIdResult) {
                        fcmToken = instanceIdResult.token
                    }
                })

            }
        }.start()
    }

    /**
     * Does nothing while the fragment is detached; otherwise it broadcasts logout, backs out of
     * the current screen, then opens company registration with no extra argument.
     */
    override fun navigateToRegisterCompany() {
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent(Constants.BROADCAST_LOGOUT))

            activity?.onBackPressed()
            startActivity(RegisterCompanyActivity.newIntent(activity, null))
        }
    }

    override fun navigateToHome() {
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent(Constants.BROADCAST_LOGOUT))

            // Result code 1 is set before finish so the activity that launched this one can tell
            // that login completed.
            activity?.setResult(1)
            activity?.finish()
        }
    }

    /**
     * Same broadcast, back and start sequence as navigateToRegisterCompany, but it opens the
     * not-verified screen instead.
     */
    override fun navigateToCompanyCreatedWaitingAdminApproval() {
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent(Constants.BROADCAST_LOGOUT))

            activity?.onBackPressed()
            startActivity(RegisterCompanyActivity.companyNotVerifiedIntent(activity))
        }
    }

    override fun setLoadingIndicator(state: Boolean) {
        // Show and dismiss use the same dialog object; the dialog is shown with a null tag.
        if (state) progressDialogFragment.show(activity?.supportFragmentManager, null)
        else progressDialogFragment.dismiss()
    }

    override fun setPresenter(presenter: LoginContract.Presenter) {
        this.presenter = presenter
    }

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

    override fun showMessageWithId(stringId: Int) {
        showMessageOf(getString(stringId))
    }

    private fun setSignUpTextColor() {
        val signUpText = getString(R.string.dont_have_account_sign_up)
        val signUpButton = getString(R.string.signup)
        val txt = "$signUpText $signUpButton"
        val spannable = SpannableString(txt)
        // The span runs from signUpText.length to the end, so it also covers the joining space.
        // With a 5-character prompt and a 3-character button word, txt is 9 long and indices 5 to
        // 8 are coloured.
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity!!, R.color.blue_btn)),
                signUpText.length, txt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val textView = view!!.findViewById<TextView>(R.id.textSignUp)
        textView.setText(spannable, TextView.BufferType.SPANNABLE)


    }

    private fun setupLoginButtonClickListener() {
       view!!.findViewById<MaterialButton>(R.id.buttonLogin).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                hideKeyboardIfShown()
                val userEmail = view!!.findViewById<TextInputEditText>(R.id.editEmail).text.toString()
                val userPassword = view!!.findViewById<TextInputEditText>(R.id.editPassword).text.toString()
                // noErrors becomes false when either field is empty. Login proceeds only while it
                // stays true.
                var noErrors = true
                // Errors are cleared first so that a message from an earlier click disappears once
                // that field is filled in.
                view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutEmail).isErrorEnabled = false
                view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPassword).isErrorEnabled = false


                if (userEmail.isEmpty()) {
                   customError(view!!.findViewById(R.id.layoutEmail),
                            getString(R.string.emptyEntry))
                    noErrors = false
                }
                if (userPassword.isEmpty()) {
                   customError(view!!.findViewById(R.id.layoutPassword),
                            getString(R.string.emptyEntry))
                    noErrors = false
                }
                // The format check applies only to a non-empty email. An empty email reaches the
                // else branch, but noErrors is already false there.
                if (userEmail.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                    customError(view!!.findViewById(R.id.layoutEmail), getString(R.string.valid_email))
                } else {
                    // Until the push token has arrived, the login is sent with an empty one.
                    if (noErrors) {
                        presenter.login(userEmail, userPassword, fcmToken ?: "")
                    }
                }


            }

        })

    }

    private fun setupSignUpButtonClickListener() {
        view!!.findViewById<TextView>(R.id.textSignUp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getLoginActivity()?.navigateToRegisterFragment()
            }
        })
    }

    /**
     * Returns null when detached; a host activity other than LoginActivity makes the cast throw
     * ClassCastException.
     */
    private fun getLoginActivity(): LoginActivity? {
        return if (activity != null) {
            activity as LoginActivity
        } else {
            null
        }
    }


}
