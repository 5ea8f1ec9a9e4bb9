/*
 * Loads either the user's received or submitted requests and hands them to a view. The constructor
 * registers itself with the view. getRequests then turns the loading indicator on and asks the
 * company repository for the chosen list, passing the user's token. Each callback turns the
 * indicator off and shows either the list or an error message that matches the failure.
 */
package com.garnedex.requests

import android.util.Log

import com.garnedex.base.BasePresenter
import com.garnedex.data.company.Request
import com.garnedex.data.company.RequestType
import com.garnedex.data.company.source.CompanyDataSource
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.user.source.UserRepository

class RequestsPresenter(
    private val view: RequestsContract.View,
    private val companyRepository: CompanyRepository,
    private val userRepository: UserRepository) : BasePresenter, RequestsContract.Presenter {
    private val TAG = "RequestsPresenter"

    /**
     * Wiring happens at construction, so the view holds this presenter as soon as the object
     * exists.
     */
    init {
        view.setPresenter(this)
    }

    override fun start() {

    }

    /**
     * Requires a non-null user token, or the !! throws before any request starts. RECEIVED picks
     * the received list; any other type picks the submitted list.
     */
    override fun getRequests(requestType: RequestType) {
        Log.d(TAG, "getRequests: " + view)
        view.setLoadingIndicator(true)
        if (requestType == RequestType.RECEIVED) {
            companyRepository.getReceivedRequests(userRepository.getUserToken()!!, object : CompanyDataSource.RequestListCallback {
                // On success the indicator is cleared before the list is shown; each error
                // callback below shows its message first, then clears the indicator.
                override fun onSuccess(requests: List<Request>) {
                    view.setLoadingIndicator(false)
                    view.showRequests(requests)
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
            })
        } else {
            // Handled the same way as the received branch; only the repository call differs.
            companyRepository.getSubmittedRequests(userRepository.getUserToken()!!, object : CompanyDataSource.RequestListCallback {
                override fun onSuccess(requests: List<Request>) {
                    view.setLoadingIndicator(false)
                    view.showRequests(requests)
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
            })
        }
    }

}
