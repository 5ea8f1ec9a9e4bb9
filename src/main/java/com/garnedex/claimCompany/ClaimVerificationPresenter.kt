/*
 * Connects the claim verification view to the user and company repositories. It attaches itself to
 * the view when constructed, answers login-state questions from UserRepository and sends claim
 * requests through CompanyRepository. Each request turns the view's loading indicator on, and
 * every callback path turns it off again.
 */
package com.garnedex.claimCompany

import com.garnedex.data.company.ClaimVerificationRequest
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.user.UserAccountType
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository

class ClaimVerificationPresenter(private val view: ClaimVerificationContract.View,
                                 private val userRepository: UserRepository,
                                 private val companyRepository: CompanyRepository)
    : ClaimVerificationContract.Presenter  {

    /**
     * Runs at construction, so the view has its presenter before its onActivityCreated calls
     * isUserLoggedIn.
     */
    init {
        view.setPresenter(this)
    }

    override fun start() { }

    /**
     * Maps the stored account id to a type; fromInt can give null.
     */
    override fun getUserType(): UserAccountType? = UserAccountType.fromInt(userRepository.userAccountId)

    override fun isUserLoggedIn(): Boolean {
        return userRepository.isLogin
    }

    override fun verifyClaimCompany(claimVerificationRequest: ClaimVerificationRequest) {
        view.setLoadingIndicator(true)

        // Logged-out users send a null token; their request carries the password set by the
        // fragment instead.
        val token = if (userRepository.isLogin) userRepository.userToken else null

        companyRepository.verifyClaimCompany(token, claimVerificationRequest, object : UserDataSource.BasicCallback {
            override fun onServerError() {
                view.showServerErrorMessage()
                view.setLoadingIndicator(false)
            }

            override fun onConnectionError() {
                view.showConnectionErrorMessage()
                view.setLoadingIndicator(false)
            }

            override fun onAuthenticationError() {
                view.showAuthenticationErrorMessage()
                view.setLoadingIndicator(false)
            }

            override fun onCustomError(message: String) {
                view.showMessage(message)
                view.setLoadingIndicator(false)
            }

            override fun onSuccess() {
                // Loading is hidden before claimVerifiedSuccessfully, while the error paths show
                // their message first.
                view.setLoadingIndicator(false)
                view.claimVerifiedSuccessfully()
            }

        })
    }

    override fun logout() {
        userRepository.logout()
    }
}
