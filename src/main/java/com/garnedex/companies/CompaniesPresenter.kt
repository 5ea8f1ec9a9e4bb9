/*
 * Connects the companies screen to the company and user repositories. It fetches pages of
 * companies, passing the user token only when someone is logged in, and sends each callback
 * outcome to the matching view method. The first page shows a loading indicator, while later pages
 * are appended without one. Favourite toggling needs a login and updates the view only after the
 * server confirms the change. The presenter registers itself with the view while it is being
 * constructed.
 */
package com.garnedex.companies

import com.garnedex.data.SearchObject
import com.garnedex.data.company.CompaniesListRequest
import com.garnedex.data.company.CompaniesListResponse
import com.garnedex.data.company.Company
import com.garnedex.data.company.source.CompanyDataSource
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository

class CompaniesPresenter(
    private val view: CompaniesContract.View,
    private val companyRepository: CompanyRepository,
    private val userRepository: UserRepository
): CompaniesContract.Presenter {

    private val TAG = CompaniesPresenter::class.java.simpleName

    init {
        // The view gets its presenter reference during construction, so it can use the presenter
        // as soon as this object exists.
        view.setPresenter(this)
    }

    override fun start() {

    }

    /**
     * The loading indicator is turned on before the request, and each of the five callbacks turns
     * it off before showing its result or error, so it is cleared whatever the outcome.
     */
    override fun getCompanies(pageNumber: Int, pageSize: Int, searchObject: SearchObject?) {
        view.setLoadingIndicator(true)
        // A logged-out user gets a null token, so the repository receives a request without
        // credentials.
        val token = if (!userRepository.isLogin()) null else userRepository.userToken
        val companiesListRequest = CompaniesListRequest(pageNumber, pageSize, searchObject)
        companyRepository.getCompanies(companiesListRequest, token, object: CompanyDataSource.CompaniesCallBack {
            override fun onSuccess(companiesResponse: CompaniesListResponse) {
                view.setLoadingIndicator(false)
                view.showCompanies(companiesResponse)
            }

            override fun onServerError() {
                view.setLoadingIndicator(false)
                view.showServerErrorMessage()
            }

            override fun onConnectionError() {
                view.setLoadingIndicator(false)
                view.showConnectionErrorMessage()
            }

            override fun onAuthenticationError() {
                view.setLoadingIndicator(false)
                view.showAuthenticationErrorMessage()
            }

            override fun onCustomError(message: String) {
                view.setLoadingIndicator(false)
                view.showMessage(message)
            }

        })


    }

    /**
     * Unlike getCompanies, this never touches the loading indicator, so errors here show a message
     * without changing the indicator.
     */
    override fun loadMore(pageNumber: Int, pageSize: Int, searchObject: SearchObject?) {
        val token = if (!userRepository.isLogin()) null else userRepository.userToken
        val companiesListRequest = CompaniesListRequest(pageNumber, pageSize, searchObject)
        companyRepository.getCompanies(companiesListRequest, token, object: CompanyDataSource.CompaniesCallBack {
            override fun onSuccess(companiesResponse: CompaniesListResponse) {

                // A null or empty page is ignored. For example, asking for a page past the end
                // that comes back with zero companies leaves the list as it is.
                companiesResponse.companies?.let {
                    if (it.isNotEmpty()) {
                        view.updateCompaniesList(it)
                    }
                }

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

    /**
     * currentFavState picks the call. True deletes the favourite and, on success, sets it to
     * false. False adds it and, on success, sets it to true.
     */
    override fun favouriteClicked(companyId: Int, company: Company, currentFavState: Boolean) {
        if (userRepository.isLogin()) {
            if (currentFavState) {
                // The !! relies on isLogin() being true only when userToken is non-null; a null
                // token here would throw.
                companyRepository.deleteFavourite(userRepository.userToken!!,
                    companyId, object : UserDataSource.BasicCallback {
                        override fun onSuccess() {
                            // The view's favourite state changes only on success, so a failed
                            // request leaves the shown state unchanged.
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
                companyRepository.addToFavourite(userRepository.userToken!!,
                    companyId, object : UserDataSource.BasicCallback {
                        override fun onSuccess() {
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
            }

        } else {
            // A logged-out user sends no request and is asked to log in instead.
            view.showLoginDialog()
        }

    }

    /**
     * Returns the repository's stored company id without any login check.
     */
    override fun getMyCompanyId(): Int {
        return userRepository.companyId
    }


}
