/*
 * Connects the company details view to the user and company repositories. Constructing it
 * registers it with the view. After that, the view calls it to load a company, toggle a favourite
 * or check the login state. Repository results come back through anonymous callbacks, which map
 * each outcome onto one view method. Loading calls also turn the loading indicator off in every
 * branch.
 */
package com.garnedex.companyDetails

import com.garnedex.data.company.Company
import com.garnedex.data.company.source.CompanyDataSource
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.user.UserAccountType
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository

class CompanyDetailsPresenter(
        private val view: CompanyDetailsContract.View
        , private val userRepository: UserRepository
        , private val companyRepository: CompanyRepository
) : CompanyDetailsContract.Presenter {

    private val TAG = "CompanyDetailsPresenter"

    init {
        // Runs during construction, so the view holds this presenter as soon as the constructor
        // returns.
        view.setPresenter(this)
    }

    override fun logout() {
        userRepository.logout()
    }

    override fun getUserType(): UserAccountType? {
        // Converts the stored account id into the enum; the result can be null.
        return UserAccountType.fromInt(userRepository.getUserAccountId())
    }


    override fun getCompanyDetails(companyId: Int) {

        view.setLoadingIndicator(true)

        // Stays null for guests, so the details request is sent without a token.
        var userToken: String? = null

        if (userRepository.isLogin())
            userToken = userRepository.getUserToken()

        // Every callback branch ends with setLoadingIndicator(false), so the indicator turned on
        // above is cleared on success and on every kind of error.
        companyRepository.getCompanyDetails(
                companyId = companyId,
                token = userToken,
                callBack =
                object : CompanyDataSource.CompanyDetailsCallBack {
                    override fun onSuccess(company: Company) {
                        view.showCompanyDetails(company)
                        view.setLoadingIndicator(false)
                    }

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

                }
        )
    }

    override fun isUserLoggedIn(): Boolean {
        return userRepository.isLogin()
    }

    /**
     * Guests get the login dialog instead of a network call. Logged-in users get a delete or an
     * add request, depending on the current state.
     */
    override fun favouriteClicked(companyId: Int, company: Company, currentFavState: Boolean) {
        if (userRepository.isLogin()) {
            if (currentFavState) {
                // If the repository reports a login but returns no token, NullPointerException is
                // thrown before any request is made.
                companyRepository.deleteFavourite(
                        token = userRepository.getUserToken() ?:
                        throw NullPointerException(),
                        companyId = companyId,
                        callback = object : UserDataSource.BasicCallback {
                            override fun onSuccess() {
                                // The view is only updated after the server confirms, for example
                                // true becomes false once the delete succeeds.
                                view.setFavourite(!currentFavState, company)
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
            } else {
                // Mirrors the delete branch, with the same token rule and callback handling.
                companyRepository.addToFavourite(
                        token = userRepository.getUserToken()
                                ?: throw NullPointerException(),
                        companyId = companyId,
                        callback = object : UserDataSource.BasicCallback {
                            override fun onSuccess() {
                                // For example, false becomes true once the add succeeds.
                                view.setFavourite(!currentFavState, company)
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

                        }
                )
            }
        } else {
            view.showLoginDialog()
        }
    }

    /**
     * Empty; loading starts only when the view calls getCompanyDetails.
     */
    override fun start() {}
}
