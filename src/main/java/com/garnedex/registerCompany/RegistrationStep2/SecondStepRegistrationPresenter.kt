/*
 * Presenter for the second registration step. When Next is pressed, it asks the company repository
 * to validate the fax using the user's token. Only on success does it tell the view to move on
 * with the fax and description. Every other outcome becomes the matching error message on the
 * view.
 */
package com.garnedex.registerCompany.RegistrationStep2

import com.garnedex.data.company.FaxValidationRequest
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository

class SecondStepRegistrationPresenter(
        private val view: SecondStepRegistrationContract.View,
        private val companyRepository: CompanyRepository,
        private val userRepository : UserRepository
) : SecondStepRegistrationContract.Presenter {

    private val TAG = "SecondStepRegistrationPresenter"
    init {
        // Registers itself with the view at construction, so the view can call nextButtonClicked
        // with no further wiring.
        view.setPresenter(this)
    }

    override fun nextButtonClicked(fax: String, description: String) {
        var token = userRepository.getUserToken()
        // With no stored token, no request is sent and the view gets no callback at all.
        if (token != null) {
            companyRepository.validateCompanyFax(token = token, faxValidationRequest = FaxValidationRequest(fax), callback = object : UserDataSource.BasicCallback{
                override fun onSuccess() {
                    view.navigateToNextStep(fax, description)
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

    override fun start() {
    }
}
