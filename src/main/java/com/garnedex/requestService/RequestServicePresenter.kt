/*
 * Drives the request-service screen: it loads company details for the header and submits the
 * user's request, reporting progress and every outcome back to the view. It registers itself with
 * the view in its init block, so the view has its presenter as soon as this object is constructed.
 * Submission is a chain: a stored-token check, then an optional file upload whose returned string
 * becomes the request's attachment, then the submit call. Each failure callback shows its error
 * and brings the submit button back.
 */
package com.garnedex.requestService

import com.garnedex.data.company.Company
import com.garnedex.data.company.source.CompanyDataSource
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.user.RequestServiceAttachment
import com.garnedex.data.user.RequestServiceRequest
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository

class RequestServicePresenter(private val view: RequestServiceContract.View,
                              private val userRepository: UserRepository,
                              private val companyRepository: CompanyRepository) : RequestServiceContract.Presenter {

    private val TAG = "RequestServicePresenter"

    init {
        view.setPresenter(this)
    }

    override fun start() {

    }


    override fun getUserCompany() {
        view.setLoadingIndicator(true)

        // When logged out the token is null and the company details are still requested.
        val token = if (!userRepository.isLogin) null else userRepository.userToken

        // Uses the company id stored in the user repository, not the one the fragment read from
        // its intent.
        companyRepository.getCompanyDetails(userRepository.companyId, token,
                object : CompanyDataSource.CompanyDetailsCallBack {

                    override fun onSuccess(company: Company) {
                        view.showCompanyData(company)
                        // Every branch hides the loading indicator once it has shown its result.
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
                })

    }

    /**
     * Expects trimmed text: an empty string shows the field error and returns false, anything else
     * clears the error and returns true.
     */
    override fun checkDescriptionField(descriptionText: String): Boolean {
        if (descriptionText.isEmpty()) {
            view.showEmptyDescriptionFieldErrorMessage()
            return false
        } else {
            view.setValidDescriptionField()
            return true
        }
    }

    override fun submitRequest(request: RequestServiceRequest) {
        // Does nothing, with no message, when no token is stored; otherwise it shows the spinner
        // before branching on whether a file is attached.
        if (isUserLoggedIn()) {
            view.setSubmitBtnLoadingIndicator(true)
            if (request.file != null) {
                uploadFile(request)
            } else {
                sendSubmitRequest(request)
            }
        }
    }

    private fun sendSubmitRequest(request: RequestServiceRequest) {
        // The !! relies on submitRequest having checked the token just before.
        userRepository.submitRequest(userRepository.userToken!!, request,
                object : UserDataSource.BasicCallback {
                    override fun onSuccess() {
                        view.setSubmitBtnLoadingIndicator(false)
                        // The spinner is hidden before navigateBack shows a toast and finishes the
                        // activity.
                        view.navigateBack()
                    }

                    override fun onServerError() {
                        view.showServerErrorMessage()
                        view.setSubmitBtnLoadingIndicator(false)
                    }

                    override fun onConnectionError() {
                        view.showConnectionErrorMessage()
                        view.setSubmitBtnLoadingIndicator(false)
                    }

                    override fun onAuthenticationError() {
                        view.showAuthenticationErrorMessage()
                        view.setSubmitBtnLoadingIndicator(false)
                    }

                    override fun onCustomError(message: String) {
                        view.showMessage(message)
                        view.setSubmitBtnLoadingIndicator(false)
                    }
                })
    }

    private fun uploadFile(request: RequestServiceRequest) {
        // The token check is repeated here, so the !! below only runs with a stored token.
        if (isUserLoggedIn()) {
            userRepository.uploadFile(userRepository.userToken!!, request.file!!,
                    object : UserDataSource.UserImageUploadCallback {
                        override fun onSuccess(result: String) {
                            // The upload result string is wrapped as the attachment on the same
                            // request object, then the request is sent; upload failures never
                            // reach sendSubmitRequest.
                            request.attachment = RequestServiceAttachment(result)
                            sendSubmitRequest(request)
                        }

                        override fun onServerError() {
                            view.showServerErrorMessage()
                            view.setSubmitBtnLoadingIndicator(false)
                        }

                        override fun onConnectionError() {
                            view.showConnectionErrorMessage()
                            view.setSubmitBtnLoadingIndicator(false)
                        }

                        override fun onAuthenticationError() {
                            view.showAuthenticationErrorMessage()
                            view.setSubmitBtnLoadingIndicator(false)
                        }

                        override fun onCustomError(message: String) {
                            view.showMessage(message)
                            view.setSubmitBtnLoadingIndicator(false)
                        }
                    })
        }
    }

    override fun getUserId(): Int {
        return userRepository.userId
    }

    override fun getCompanyId(): Int {
        return userRepository.companyId
    }

    /**
     * Logged in here means only that a token is stored.
     */
    private fun isUserLoggedIn(): Boolean {
        return userRepository.userToken != null
    }

}
