/*
 * Renders the first registration form and forwards the Next tap, with the field values, to the
 * presenter. The hosting RegisterCompanyActivity owns the shared registerRequest and an optional
 * myCompany. The fragment prefills from myCompany and restores the country from the request. It
 * then hands the request to the presenter, which fills it in when validation passes. For a new
 * registration, onResume asks the presenter to load the user once, so the user's email can fill
 * the email field. Field failures come back through showError. A passed server check calls the
 * activity's next-step starter.
 */
package com.garnedex.registerCompany.RegistrationStep1

import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.design.widget.TextInputEditText
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hbb20.CountryCodePicker
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.data.user.User
import com.garnedex.registerCompany.RegisterCompanyActivity
import com.garnedex.registerCompany.RegisterCompanyContract
import com.garnedex.utils.NoChangingBackgroundTextInputLayout
import com.garnedex.utils.customError

/**
 * Implements both contracts; the message overrides only forward to the matching show helpers.
 */
class FirstStepRegistrationFragment : BaseFragment(), FirstStepRegistrationContract.View, RegisterCompanyContract.View {
    private val TAG = "FirstStepRegistrationFr"
    /**
     * Set through setPresenter by the presenter's init block. Until then it is null, and the safe
     * calls below skip their work.
     */
    private var presenter: FirstStepRegistrationContract.Presenter? = null
    /**
     * Holds a value once showUserInfo has run, which stops onResume from fetching the user on
     * every resume.
     */
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_first_step_registration, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The user is fetched only when registerRequest.register is true and no user has arrived
        // yet. getRegistrationActivity()!! assumes the fragment is attached.
        if (user == null&&getRegistrationActivity()!!.registerRequest.register) {
            presenter?.start()

        }
    }

    /**
     * The order matters. initCompanyData sets the picker from myCompany, then rebindData overrides
     * it with the request's countryCode when one is stored, so a country already in the request
     * wins.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initCompanyData()
        rebindData()
        nextButtonClickListener()
    }

    private fun nextButtonClickListener() {
        view!!.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener {
            // Errors from the previous tap are cleared first, so only this attempt's failures stay
            // visible.
            view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutEmail).isErrorEnabled = false
            view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPhone).isErrorEnabled = false
            view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutAddress).isErrorEnabled = false
            view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutName).isErrorEnabled = false
            val email = view!!.findViewById<TextInputEditText>(R.id.editEmail).text.toString()
            val phone = view!!.findViewById<TextInputEditText>(R.id.editPhone).text.toString()
            val name = view!!.findViewById<TextInputEditText>(R.id.editName).text.toString()
            val address = view!!.findViewById<TextInputEditText>(R.id.editAddress).text.toString()
            // Values go in as name, email, address, phone, matching the presenter's parameter
            // order. The country is passed as the picker's selected name code.
            presenter?.nextButtonClicked(name,email, address, phone, view!!.findViewById<CountryCodePicker>(R.id.countryCodePicker).selectedCountryNameCode,getRegistrationActivity()!!.registerRequest)
        }

    }

    override fun setPresenter(presenter: FirstStepRegistrationContract.Presenter) {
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
     * Navigation is left to the hosting activity, and the null-safe call skips it when the
     * fragment is detached.
     */
    override fun navigateToNextStep() {
        getRegistrationActivity()?.startSecondStepRegistrationFragment(false)
    }

    override fun showError(validation: FirstStepRegistrationContract.Validation) {
        // The activity check skips error display when the fragment is detached, because getString
        // fails then. Each constant sets an error on exactly one layout, and every empty-field
        // case shares the emptyEntry text.
        if (activity != null) {
            when (validation) {
                FirstStepRegistrationContract.Validation.EMPTY_EMAIL -> {
                    view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutEmail).customError(getString(R.string.emptyEntry))

                }
                FirstStepRegistrationContract.Validation.NOT_VALID_EMAIL -> {
                    view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutEmail).customError(getString(R.string.valid_email))

                }
                FirstStepRegistrationContract.Validation.EMPTY_NAME -> {
                    view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutName).customError(getString(R.string.emptyEntry))

                }
                FirstStepRegistrationContract.Validation.EMPTY_ADDRESS -> {
                    view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutAddress).customError(getString(R.string.emptyEntry))
                }
                FirstStepRegistrationContract.Validation.EMPTY_PHONE -> {
                    view!!.findViewById<NoChangingBackgroundTextInputLayout>(R.id.layoutPhone).customError(getString(R.string.emptyEntry))
                }
            }
        }
    }

    /**
     * Fills all four text fields and the country picker from myCompany when the activity has one;
     * otherwise nothing is prefilled.
     */
    override fun initCompanyData() {
        getRegistrationActivity()?.myCompany?.let {
            Log.d(TAG, "initCompanyData: $it")
            view!!.findViewById<TextInputEditText>(R.id.editName).setText(it.companyName)
            view!!.findViewById<TextInputEditText>(R.id.editEmail).setText(it.companyEmail)
            view!!.findViewById<TextInputEditText>(R.id.editPhone).setText(it.companyPhone)
            view!!.findViewById<TextInputEditText>(R.id.editAddress).setText(it.companyAddress)
            view!!.findViewById<CountryCodePicker>(R.id.countryCodePicker).setCountryForNameCode(it.phoneCountryCode)

        }
    }

    override fun showUserInfo(user: User) {
        this.user = user
        // The fetched user's email replaces any prefilled or typed email, while this view exists.
        view?.findViewById<TextInputEditText>(R.id.editEmail)?.setText(user.email)
    }

    private fun rebindData() {
        // Restores only the country picker; the text fields are left as they are.
        if (getRegistrationActivity()!!.registerRequest.countryCode != null) {
            view!!.findViewById<CountryCodePicker>(R.id.countryCodePicker).setCountryForNameCode(getRegistrationActivity()!!.registerRequest.countryCode)
        }
    }

    /**
     * Casts the host to RegisterCompanyActivity, so hosting this fragment elsewhere throws
     * ClassCastException. Returns null while the fragment is detached.
     */
    private fun getRegistrationActivity(): RegisterCompanyActivity? {
        return if (activity != null) {
            activity as RegisterCompanyActivity
        } else null
    }


}
