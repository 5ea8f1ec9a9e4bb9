/*
 * Shows the forgot-password screen: a toolbar with a back arrow, and an email field whose Send
 * button checks the input and, if it passes, hands the address to the presenter. The presenter
 * then drives the rest through this view's callbacks. It toggles the progress dialog, shows
 * messages or errors, and on success leaves the screen through the activity's back action. The
 * presenter must be attached through setPresenter before Send is tapped, because that field is
 * lateinit.
 */
package com.garnedex.login.forgot

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.utils.NoChangingBackgroundTextInputLayout
import com.garnedex.utils.ProgressDialogFragment
import com.garnedex.utils.customError
import com.garnedex.utils.emailValid

class ForgotPasswordFragment: BaseFragment(), ForgotPasswordContract.View {


    override fun setPresenter(presenter: ForgotPasswordContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Shows or hides the one dialog held in progressDialogFragment, showing it with no tag through
     * the host activity's fragment manager.
     */
    override fun setLoadingIndicator(loading: Boolean) {
        if(loading) {
            progressDialogFragment.show(activity?.supportFragmentManager, null)
        } else {
            progressDialogFragment.dismiss()
        }
    }

    override fun showMessage(message: String) {
        showMessageOf(message)
    }

    /**
     * Leaves the screen by the same back action that the toolbar arrow uses.
     */
    override fun forgotPasswordSuccess() {
        activity?.onBackPressed()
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

    private lateinit var presenter: ForgotPasswordContract.Presenter
    /**
     * Created once for each fragment instance and reused for every show and dismiss.
     */
    private val progressDialogFragment= ProgressDialogFragment.newInstance(true)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Relies on onCreateView having inflated the layout, so view is non-null by this point.
        view!!.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.forgot_password)

        // Resolves the theme's up-indicator attribute to a drawable resource id, so the toolbar
        // shows the theme's own back arrow.
        val typedValue = TypedValue()
        activity!!.theme.resolveAttribute(android.R.attr.homeAsUpIndicator, typedValue, true)
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(typedValue.resourceId)
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{ activity?.onBackPressed()}

        view!!.findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {

            var cancel = false

            val email = view!!.findViewById<TextInputEditText>(R.id.editEmail).text.toString()
            // Clears any error left from an earlier tap, so only the error for the current input
            // is shown.
            view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.inputLayoutEmail).isErrorEnabled= false

            // The two checks exclude each other. An empty field gets the empty-entry error, while
            // non-empty text that fails emailValid gets the valid-email error. Either one sets
            // cancel.
            if (email.isEmpty()) {
                view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.inputLayoutEmail)
                        .customError(getString(R.string.emptyEntry))
                cancel = true

            }
            if (email.isNotEmpty() && !emailValid(email)) {
                view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.inputLayoutEmail)
                        .customError(getString(R.string.valid_email))
                cancel = true

            }
            // Only input that passed both checks reaches the presenter; otherwise nothing is sent.
            if (!cancel) {
                presenter.sendResetLink(email)
            }
        }
    }


    companion object {
        private const val TAG = "ForgotPasswordFragment"
    }
}
