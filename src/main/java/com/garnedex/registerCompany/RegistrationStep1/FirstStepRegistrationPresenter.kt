/*
 * Checks the first-step fields and, when all pass, copies them into the shared
 * CreateCompanyRequest. It then asks the company repository to validate that request with the
 * stored user token. The callbacks drive the view: success moves to the next step, and each
 * failure kind shows its matching message. start separately loads the current user and hands it to
 * the view. Its failure callbacks have empty bodies, so a failed load leaves the screen unchanged.
 */
package com.garnedex.registerCompany.RegistrationStep1

import com.garnedex.data.company.CreateCompanyRequest
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.syncData.AllData
import com.garnedex.data.user.UserResponse
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository
import com.garnedex.utils.emailValid

class FirstStepRegistrationPresenter(private val view: FirstStepRegistrationContract.View, private val companyRepository: CompanyRepository, private val userRepository: UserRepository)
    : FirstStepRegistrationContract.Presenter {
   private val TAG = "FirstStepRegistrationPresenter"

    /**
     * The presenter registers itself during construction, so the view has it as soon as this
     * object exists.
     */
    init {
        view.setPresenter(this)
    }

    override fun start() {
        // userToken!! requires a stored token whenever start runs. A null user response is
        // ignored.
        userRepository.getUserData(userRepository.userToken!!, object : UserDataSource.UserCallBack {
            override fun onSuccess(userResponse: UserResponse?) {
                if (userResponse != null) {
                    view.showUserInfo(userResponse.user)

                }
            }

            override fun onServerError() {

            }

            override fun onAuthenticationError() {

            }

            override fun onConnectionError() {

            }

            override fun onCustomError(message: String) {

            }

        })
    }

    override fun nextButtonClicked(name: String,
                                   email: String,
                                   address: String,
                                   phone: String, countryCode: String, request: CreateCompanyRequest) {
        // Every check runs, so one tap marks all failing fields. For example, empty email and
        // empty phone show two errors, and no request is sent.
        var valid = email.isEmpty().not()
        if (email.isEmpty()) {
            view.showError(FirstStepRegistrationContract.Validation.EMPTY_EMAIL)
            valid = false
        }
        if (phone.isEmpty()) {
            view.showError(FirstStepRegistrationContract.Validation.EMPTY_PHONE)
            valid = false
        }
        if (name.isEmpty()) {
            view.showError(FirstStepRegistrationContract.Validation.EMPTY_NAME)
            valid = false
        }
        if (address.isEmpty()) {
            view.showError(FirstStepRegistrationContract.Validation.EMPTY_ADDRESS)
            valid = false
        }
        // The format is checked only for a non-empty email, so an empty email reports EMPTY_EMAIL
        // alone and not NOT_VALID_EMAIL too.
        if (email.isNotEmpty() && !email.emailValid()) {
            view.showError(FirstStepRegistrationContract.Validation.NOT_VALID_EMAIL)
            valid = false
        }

        if (valid) {
            request.companyName = name
            request.companyEmail = email
            request.companyAddress = address
            request.companyPhone = phone
            request.countryCode = countryCode
            // For a new registration, countryId is looked up in the cached country list by the
            // picker's code. It becomes null when the list is missing or has no match.
            if (request.register) {
                request.countryId = AllData.instance.mainData?.countries?.find { it.countryCode == request.countryCode }?.id
            }
            // The request is changed before the server check, so the entered values stay in it
            // even when the check fails.
            companyRepository.validateCompanyRequest(request, userRepository.userToken!!, object : UserDataSource.BasicCallback {
                override fun onSuccess() {
                    view.navigateToNextStep()
                }

                override fun onServerError() {
                    view.showServerErrorMessage()
                }

                override fun onConnectionError() {
                    view.showConnectionErrorMessage()
                }

                override fun onAuthenticationError() {
                    view.showAuthenticationErrorMessage()

                }

                override fun onCustomError(message: String) {
                    view.showMessage(message)

                }

            })
        }
    }
}
