/*
 * Runs the forgot-password request for a view. It shows the loading indicator, sends the email
 * wrapped in a ForgotPasswordRequest to the repository, and in each callback hides the indicator
 * before reporting the outcome. Construction registers the presenter with the view, which fills
 * the view's lateinit presenter field.
 */
package com.garnedex.login.forgot

import com.garnedex.data.user.ForgotPasswordRequest
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository

class ForgotPasswordPresenter(private val view: ForgotPasswordContract.View
                              , private val userRepository: UserRepository
) : ForgotPasswordContract.Presenter {

    override fun sendResetLink(email: String) {

        view.setLoadingIndicator(true)
        userRepository.forgotPassword(ForgotPasswordRequest(email), object : UserDataSource.UserImageUploadCallback {
            // The repository's result text is shown first, and then the view is told to leave the
            // screen.
            override fun onSuccess(result: String) {
                view.setLoadingIndicator(false)
                view.showMessage(result)
                view.forgotPasswordSuccess()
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

            // Shows the message passed to this callback as is.
            override fun onCustomError(message: String) {
                view.setLoadingIndicator(false)
                view.showMessage(message)
            }


        })



    }


    init {
        view.setPresenter(this)
    }

    override fun start() {
    }

}
