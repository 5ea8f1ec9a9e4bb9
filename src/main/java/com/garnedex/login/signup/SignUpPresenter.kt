/*
 * Runs sign-up as a chain of up to three repository calls: signUp, then login with the same
 * credentials, then getUserData. Each step's callback starts the next step. The token, account id,
 * profile flag and user id go into the repository as the chain moves on. Every failure at any
 * stage shows the matching message on the view and hides the loading indicator, which is turned on
 * once at the start.
 */
package com.garnedex.login.signup

import com.garnedex.data.user.LoginRequest
import com.garnedex.data.user.LoginResponse
import com.garnedex.data.user.SignUpRequest
import com.garnedex.data.user.SignUpResponse
import com.garnedex.data.user.UserAccountType
import com.garnedex.data.user.UserResponse
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository
import com.garnedex.utils.Constants

class SignUpPresenter(private val view: SignupContract.View,
                      private val userRepository: UserRepository) :
        SignupContract.Presenter {

    private val TAG = "SignUpPresenter"

    /**
     * Building the presenter is what gives the view its presenter.
     */
    init {
        view.setPresenter(this)
    }


    override fun signUp(username: String, password: String, type: UserAccountType, fcmToken: String) {
        val signUpRequest = SignUpRequest(username, password, type.id, fcmToken)
        view.setLoadingIndicator(true)
        userRepository.signUp(signUpRequest, object : UserDataSource.SignUpCallback {
            override fun onSuccess(signUpResponse: SignUpResponse) {
                // This server error means a company already uses this email but has no user. No
                // login happens in that case; the view offers a claim, with the entered username
                // used as the company email.
                if (signUpResponse.error==Constants.company_email_already_added_without_user){
                    if (view!=null){
                        view.claimCompany(signUpResponse.companyID,username)
                    }
                    view.setLoadingIndicator(false)
                }else{
                    userRepository.login(LoginRequest(username, password, fcmToken), object : UserDataSource.LoginResponseCallback {
                        override fun onSuccess(loginResponse: LoginResponse) {
                            // The bearer-prefixed token is stored before getUserData runs, because
                            // that call is passed the stored value.
                            userRepository.userToken =Constants.BEARER+loginResponse.token
                            userRepository.userAccountId = type.id
                            // Only personal accounts count as complete; business accounts still
                            // have to register a company, which matches the screen the fragment
                            // opens after success.
                            userRepository.profileCompleted = type==UserAccountType.PERSONAL
                            val userToken = userRepository.userToken!!

                            userRepository.getUserData(userToken, object : UserDataSource.UserCallBack {
                                override fun onSuccess(userResponse: UserResponse?) {
                                    // A null response leaves userId unchanged but still counts as
                                    // a successful sign-up.
                                    if (userResponse!=null) {
                                        userRepository.userId = userResponse.user.id
                                    }

                                    view.setLoadingIndicator(false)


                                    view.signUpSuccess()
                                }

                                // Each stage handles its errors the same way: it shows the message
                                // that matches the failure kind, then hides the loader.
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
     * Does nothing; work starts only when signUp is called.
     */
    override fun start() {
    }


}
