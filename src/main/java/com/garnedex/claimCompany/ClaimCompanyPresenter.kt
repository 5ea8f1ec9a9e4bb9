/*
 * Sends a company claim for the current user and reports the outcome to the view. claimCompany
 * shows the loading indicator and passes a token only when the user is logged in. Every callback
 * branch hides the indicator again, and success moves the view on to verification.
 */
package com.garnedex.claimCompany

import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.user.UserAccountType
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository

class ClaimCompanyPresenter(
                       private val view : ClaimCompanyContract.View,
                       private val userRepository : UserRepository,
                       private val companyRepository: CompanyRepository) : ClaimCompanyContract.Presenter {
    /**
     * Registering with the view here means constructing the presenter is enough to wire it to the
     * fragment.
     */
    init {
        view.setPresenter( this )
    }

    override fun start() {

    }

    override fun getUserType(): UserAccountType? {
        // The nullable result of fromInt is returned unchanged.
        return UserAccountType.fromInt( userRepository.getUserAccountId() )
    }

    override fun isUserLoggedIn(): Boolean {
        return userRepository.isLogin()
    }

    override fun claimCompany(companyID: Int) {
        view.setLoadingIndicator( true )

        var token: String? = if(userRepository.isLogin()) userRepository.getUserToken() else null

        companyRepository.claimCompany(token,companyID,object: UserDataSource.BasicCallback {
            override fun onSuccess() {
                // On success the indicator is hidden before navigating; the error branches show
                // their message first and hide it afterwards.
                view.setLoadingIndicator( false )
                view.claimSentSuccessfully()
            }

            override fun onServerError() {
                view.showServerErrorMessage()
                view.setLoadingIndicator( false )
            }

            override fun onConnectionError() {
                view.showConnectionErrorMessage()
                view.setLoadingIndicator( false )
            }

            override fun onAuthenticationError() {
                view.showAuthenticationErrorMessage()
                view.setLoadingIndicator( false )
            }

            override fun onCustomError(message: String) {
                view.showMessage( message )
                view.setLoadingIndicator( false )
            }

        })
    }
}
