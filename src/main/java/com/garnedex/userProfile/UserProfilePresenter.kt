/*
 * Connects the user profile view to the user repository. It loads the signed-in user's data for
 * display, and it saves edits to the name, job title and an optional picture. Each request first
 * reads the stored token, and without one no request is sent. A save can run in two steps: the
 * picture is uploaded first, and the URL it returns is then passed into the account update. On
 * success the update closes the view. Loading drives the main indicator and saving drives the edit
 * indicator, and every callback clears its indicator.
 */
package com.garnedex.userProfile

import com.garnedex.data.company.LogoImage
import com.garnedex.data.user.CustomArrayResponse
import com.garnedex.data.user.UpdateUserDataRequest
import com.garnedex.data.user.UserAccountType
import com.garnedex.data.user.UserResponse
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository
import java.io.File

class UserProfilePresenter(private val view: UserProfileContract.View,
                           private val userRepository: UserRepository) :
    UserProfileContract.Presenter {

    private val TAG = UserProfilePresenter::class.java.simpleName

    init {
        // The view gets this presenter as soon as the presenter is built, so each holds a
        // reference to the other from then on.
        view.setPresenter(this)
    }

    override fun getUserData() {
        // The indicator is turned on before the token check, so the no-token branch below has to
        // turn it off again.
        view.setLoadingIndicator(true)

        var userToken = userRepository.getUserToken()
        if (userToken != null) {
            userRepository.getUserData(userToken, object : UserDataSource.UserCallBack {
                override fun onSuccess(userResponse: UserResponse?) {
                    if (userResponse != null) {
                        // Anything other than a business account (including an unknown type) shows the personal view
                        if (userResponse.user.accountTypeId != UserAccountType.BUSINESS.id) {
                            view.showPersonalView(userResponse)
                            view.setLoadingIndicator(false)
                        } else {
                            // A business account gets no view from this call; only the indicator
                            // is cleared.
                            view.setLoadingIndicator(false)
                        }
                    }
                }

                // Each error callback shows its own message and then hides the indicator. A failed
                // load leaves the view's current content in place.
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
            // With no stored token nothing is requested and no message is shown; only the
            // indicator is cleared.
            view.setLoadingIndicator(false)
        }
    }



    /**
     * An empty name shows its message and stops the save; any other name clears the message.
     */
    override fun checkUsernameField(userNameStr: String): Boolean {
        return if (userNameStr.isEmpty()) {
            view.showEmptyUsernameFieldMessage()
            false
        } else {
            view.setValidUsername()
            true
        }
    }

    override fun uploadImageAndUpdateAccount(userId: Int, path: String?, name: String, jobTitle: String) {

        // A null path means no new picture, so the upload step is skipped.
        val file = if (path != null) {
            File(path)
        } else {
            null
        }

        var userToken = userRepository.getUserToken()

        // Without a token nothing is sent, so the indicator stays off.
        view.setEditLoadingIndicator(userToken != null)
        if (file != null) {
            if (userToken != null) {
                // The upload has to finish before the update, because the update needs the URL
                // that the upload returns.
                userRepository.uploadImage(userToken, file,
                    object : UserDataSource.UserImageUploadCallback {
                        override fun onSuccess(result: String) {
                            view.setEditLoadingIndicator(false)
                            // The string returned by the upload becomes the image URL in the
                            // update request.
                            updateAccountRequest(userId, name, userToken!!, result, jobTitle)
                        }

                        override fun onServerError() {
                            view.setEditLoadingIndicator(false)
                            view.showServerErrorMessage()
                        }

                        override fun onConnectionError() {
                            view.setEditLoadingIndicator(false)
                            view.showConnectionErrorMessage()
                        }

                        override fun onAuthenticationError() {
                            view.setEditLoadingIndicator(false)
                            view.showAuthenticationErrorMessage()
                        }

                        override fun onCustomError(message: String) {
                            view.setEditLoadingIndicator(false)
                            view.showMessage(message)
                        }
                    })
            }
        } else {
            if (userToken != null) {
                // Without a picture, the update is sent straight away with a null image URL, so
                // the request carries no logo.
                updateAccountRequest(userId, name, userToken, null, jobTitle)
            }
        }
    }

    /**
     * The request is built from the name and job title, with the logo when there is an image URL.
     */
    private fun updateAccountRequest(
        userId: Int,
        name: String,
        token: String,
        imageUrl: String?,
        jobTitle: String
    ) {

        val updateUserRequest = if (imageUrl != null) {
            // The same URL fills both LogoImage fields that take one, and every other field stays
            // null.
            UpdateUserDataRequest(name, LogoImage(null, imageUrl, imageUrl, null, null, null, null, null), jobTitle)
        } else {
            UpdateUserDataRequest(name, null, jobTitle)
        }

        userRepository.updateUserData(userId, token, updateUserRequest,
            object : UserDataSource.CustomResponseCallback {
                override fun onSuccess(customArrayResponse: CustomArrayResponse?) {
                    view.setEditLoadingIndicator(false)
                    // The response body is not read; any successful reply counts as saved and
                    // closes the view.
                    view.finish()
                }

                override fun onServerError() {
                    view.showServerErrorMessage()
                    view.setEditLoadingIndicator(false)
                }

                override fun onConnectionError() {
                    view.showConnectionErrorMessage()
                    view.setEditLoadingIndicator(false)
                }

                override fun onAuthenticationError() {
                    view.showAuthenticationErrorMessage()
                    view.setEditLoadingIndicator(false)
                }

                override fun onCustomError(message: String) {
                    view.showMessage(message)
                    view.setEditLoadingIndicator(false)
                }
            })
    }


    /**
     * Nothing is needed on start; data is loaded only when the view calls getUserData.
     */
    override fun start() {

    }
}
