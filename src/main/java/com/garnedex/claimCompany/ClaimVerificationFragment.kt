/*
 * Collects a four-part claim code, plus a password and its confirmation when the user is not
 * logged in, and sends it for the company whose id comes in the hosting activity's intent. The
 * presenter registers itself through setPresenter, and must do so before onActivityCreated, which
 * reads login state from it. A tap on the continue button runs isValid, builds a
 * ClaimVerificationRequest and hands it to the presenter. The presenter then drives the view
 * through setLoadingIndicator, the error-message methods or claimVerifiedSuccessfully; the last of
 * these opens a dialog that logs out and starts LoginActivity.
 */
package com.garnedex.claimCompany

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.claimVerification.ClaimVerificationActivity
import com.garnedex.data.company.ClaimVerificationRequest
import com.garnedex.login.LoginActivity
import com.garnedex.utils.NoChangingBackgroundTextInputLayout
import com.garnedex.utils.customError

class ClaimVerificationFragment : BaseFragment(), ClaimVerificationContract.View {

    /**
     * Set only by setPresenter; the non-null assertions below throw if no presenter has been
     * attached yet.
     */
    private var presenter: ClaimVerificationContract.Presenter? = null
    /**
     * Stays -1 when the activity has no intent or no COMPANY_ID extra, and then the continue
     * button does nothing.
     */
    private var companyID: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_claim_verification, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        val intent = activity?.intent

        if (intent != null) {
            this.companyID = intent.getIntExtra(ClaimVerificationActivity.COMPANY_ID, -1)
        }


        animateBetweenEditText()



        //update layout with respect of the user if he loggedIn or not
        if (presenter!!.isUserLoggedIn()) {
            // Logged-in users send no password, so both password fields and their labels are
            // hidden; isValid and the click handler skip them by the same check.
            view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPassword).visibility = View.GONE
            view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutConfirmPassword).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.txtPassword).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.txtConfirmPassword).visibility = View.GONE

        } else {
            view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPassword).visibility = View.VISIBLE
            view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutConfirmPassword).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.txtPassword).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.txtConfirmPassword).visibility = View.VISIBLE
        }



        view!!.findViewById<Button>(R.id.continueClaim).setOnClickListener {


            // A missing company id makes the tap do nothing: no validation runs and no error is
            // shown.
            if (companyID != -1) {

                if (isValid()) {

                    val claimVerificationRequest = ClaimVerificationRequest()
                    // Joins the four boxes in order with no separator, e.g. 'A', '7', 'K', '2'
                    // gives 'A7K2'.
                    claimVerificationRequest.claimCode =  String.format("%s%s%s%s", view!!.findViewById<TextInputEditText>(R.id.verification_one_txt).text, view!!.findViewById<TextInputEditText>(R.id.verification_two_txt).text,view!!.findViewById<TextInputEditText>(R.id.verification_three_txt).text,view!!.findViewById<TextInputEditText>(R.id.verification_four_txt).text)

                    if (!presenter!!.isUserLoggedIn()) {
                        // Only the password is put in the request; the confirmation is used only
                        // for the comparison in isValid.
                        claimVerificationRequest.password = view!!.findViewById<TextInputEditText>(R.id.editPassword).text.toString()
                    }

                    claimVerificationRequest.companyId = companyID

                    // Loading state and the result come back through setLoadingIndicator and the
                    // other View methods.
                    presenter?.verifyClaimCompany(claimVerificationRequest)

                }

            }


        }


    }


    /**
     * Clears old errors, then checks every rule that applies and marks each failing field, so
     * several errors can show at once. For logged-out users, an empty field, including an empty
     * code box, returns before the length and match checks; after those checks at most one of the
     * two errors is shown, with length checked first. Example: password 'abc12' with any
     * confirmation gets the valid_password error, since 5 < 6, and the match is not checked.
     */
    private fun isValid(): Boolean {
        var isValid = true

        view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPassword).isErrorEnabled = false
        view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutConfirmPassword).isErrorEnabled = false
        view!!.findViewById<TextView>(R.id.access_code_error_text_view).visibility = View.GONE


        val password = view!!.findViewById<TextInputEditText>(R.id.editPassword).text.toString()
        val confirmPassword = view!!.findViewById<TextInputEditText>(R.id.editConfirmPassword).text.toString()


        // Each of the four code boxes must hold text; one shared error text covers them all.
        if (!(view!!.findViewById<TextInputEditText>(R.id.verification_one_txt).text!!.isNotEmpty() &&
                view!!.findViewById<TextInputEditText>(R.id.verification_two_txt).text!!.isNotEmpty() &&
                view!!.findViewById<TextInputEditText>(R.id.verification_three_txt).text!!.isNotEmpty() &&
                view!!.findViewById<TextInputEditText>(R.id.verification_four_txt).text!!.isNotEmpty())) {

            view!!.findViewById<TextView>(R.id.access_code_error_text_view).visibility = View.VISIBLE
            isValid = false

        }



        if (!presenter!!.isUserLoggedIn()) {


            if (password.isEmpty()) {
                customError(view!!.findViewById<TextInputLayout>(R.id.layoutPassword),
                        getString(R.string.emptyEntry))

                isValid = false
            }


            if (confirmPassword.isEmpty()) {
                customError(view!!.findViewById<TextInputLayout>(R.id.layoutConfirmPassword),
                        getString(R.string.emptyEntry))

                isValid = false
            }



            // Stops here if a code box or password field was empty, so length and match errors
            // appear only once every field is filled.
            if (!isValid) {
                return isValid
            }

            if (isValid) {

                if (password.length < 6) {
                    customError(view!!.findViewById<TextInputLayout>(R.id.layoutPassword),
                            getString(R.string.valid_password))

                    isValid = false
                } else if (confirmPassword != password) {
                    customError(view!!.findViewById<TextInputLayout>(R.id.layoutConfirmPassword),
                            getString(R.string.invalid_confirm_password))

                    isValid = false
                }


            }


        }

        return isValid

    }







    /**
     * Moves focus to the next code box as soon as a box gains text, starting with focus in the
     * first box. The fourth box has no watcher, so focus stays there, and clearing a box does not
     * move focus back.
     */
    private fun animateBetweenEditText(){

        view!!.findViewById<TextInputEditText>(R.id.verification_one_txt).requestFocus()

        view!!.findViewById<TextInputEditText>(R.id.verification_one_txt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    view!!.findViewById<TextInputEditText>(R.id.verification_two_txt)?.requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        view!!.findViewById<TextInputEditText>(R.id.verification_two_txt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    view!!.findViewById<TextInputEditText>(R.id.verification_three_txt)?.requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        view!!.findViewById<TextInputEditText>(R.id.verification_three_txt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    view!!.findViewById<TextInputEditText>(R.id.verification_four_txt)?.requestFocus()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }


    /**
     * Called by the presenter after it has hidden the loading indicator.
     */
    override fun claimVerifiedSuccessfully() {
        showLoginAlert()
    }

    /**
     * Shows either the progress bar or the continue button, never both, so the button cannot be
     * tapped while a request runs; the safe calls make this do nothing once the view is gone.
     */
    override fun setLoadingIndicator(isActive: Boolean) {
        if (isActive) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            view?.findViewById<Button>(R.id.continueClaim)?.visibility = View.GONE
        } else {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            view?.findViewById<Button>(R.id.continueClaim)?.visibility = View.VISIBLE
        }
    }

    /**
     * Called from ClaimVerificationPresenter's init block.
     */
    override fun setPresenter(presenter: ClaimVerificationContract.Presenter) {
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

    /**
     * Returns without a dialog if the fragment has no activity. Back presses and outside taps
     * cannot dismiss the dialog, only its buttons: Login logs out through the presenter and starts
     * LoginActivity with request code 1, and Cancel just closes it.
     */
    fun showLoginAlert() {
        if (activity == null) return

        // The wording depends on the login state at the moment of success, not at the moment of
        // submission.
        var loginMessage = getString(R.string.claimVerifiedSuccessfully_notLoggedIn)
        if (presenter!!.isUserLoggedIn()) {
            loginMessage = getString(R.string.claimVerifiedSuccessfully_loggedIn)
        }


        AlertDialog.Builder(activity!!)
                .setTitle(getString(R.string.success))
                .setMessage(loginMessage)
                .setPositiveButton(R.string.login) { dialog, which ->

                    presenter?.logout()


                    val intent = Intent(activity, LoginActivity::class.java)
                    startActivityForResult(intent, 1)

                }
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .show()
    }


}
