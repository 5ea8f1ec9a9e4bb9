/*
 * Drives the two-step login for LoginFragment: it first exchanges the credentials for a token,
 * then fetches the user's data with that token. Session fields are stored on the repository, and
 * the account type and repository flags pick the screen the view opens. The presenter attaches
 * itself to the view on construction. Every callback path, whether it succeeds or fails, hides the
 * loading indicator shown at the start.
 */
package com.garnedex.login.signin

import android.util.Log

import com.garnedex.R
import com.garnedex.data.user.LoginRequest
import com.garnedex.data.user.LoginResponse
import com.garnedex.data.user.UserAccountType
import com.garnedex.data.user.UserResponse
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository
import com.garnedex.utils.Constants

class LoginPresenter(private val view: LoginContract.View, private  val userRepository: UserRepository) : LoginContract.Presenter {
    private val TAG = "LoginPresenter"

    init {
        // Construction alone links the pair, so the presenter must be created before the view's
        // login button can work.
        view.setPresenter(this)
    }

    override fun login(username: String, password: String, fcmToken: String) {
        view.setLoadingIndicator(true)
        userRepository.login(LoginRequest(username, password, fcmToken), object : UserDataSource.LoginResponseCallback {
            override fun onSuccess(response: LoginResponse) {
                // The second request and the saved token both use Constants.BEARER followed
                // directly by the raw server token.
                val token = "${Constants.BEARER}${response.token}"
                userRepository.getUserData(token, object : UserDataSource.UserCallBack {
                    override fun onSuccess(userResponse: UserResponse?) {
                        Log.d(TAG, "onSuccess: $userResponse")
                        // The token is saved even when userResponse is null, and then only the
                        // earlier repository values drive navigation.
                        userRepository.userToken = token
                        if (userResponse != null) {
                            // A null accountTypeId leaves the previously stored userAccountId
                            // unchanged, and the same holds for companyId below.
                            userResponse.user.accountTypeId?.let { userRepository.userAccountId = it }
                            if (userResponse.user.myCompanyId != null) {


                                Log.d(TAG, "onSuccess: ${userResponse.user.myCompanyId}")
                                userResponse.user.myCompanyId!!.let { userRepository.companyId = it }

                            }
                            userRepository.userId = userResponse.user.id
                            // Verification comes from the login response, not the user data; only
                            // the value 1 counts as true.
                            userRepository.companyVerified = response.isCompanyVerified == 1
                            userRepository.profileCompleted = userResponse.user.isProfileCompleted == 1
                        }
                        // An id with no matching UserAccountType yields null, which hides the
                        // indicator without navigating anywhere.
                        val userAccountType = UserAccountType.fromInt(userRepository.userAccountId)


                        view.setLoadingIndicator(false)

                        if (userAccountType != null) {
                            when (userAccountType) {
                                UserAccountType.BUSINESS -> {
                                    // For a business account without isLogin, an incomplete
                                    // profile leads to company registration and an unverified
                                    // company leads to the waiting screen. A complete and verified
                                    // account triggers no navigation.
                                    if (userRepository.isLogin) {
                                        view.navigateToHome()

                                    } else {
                                        if (!userRepository.profileCompleted) view.navigateToRegisterCompany()
                                        else if (!userRepository.companyVerified) view.navigateToCompanyCreatedWaitingAdminApproval()
                                    }

                                }
                                UserAccountType.PERSONAL -> {
                                    // A personal account navigates only when isLogin is true;
                                    // otherwise the user stays on the login screen.
                                    if (userRepository.isLogin) view.navigateToHome()
                                }
                            }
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

                    // An authentication failure while fetching user data shows the generic
                    // message, unlike the first step, which reports a wrong email or password.
                    override fun onAuthenticationError() {
                        view.showAuthenticationErrorMessage()
                        view.setLoadingIndicator(false)
                    }

                    override fun onCustomError(responseMessage: String) {
                        view.showMessage(responseMessage)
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
                view.showMessageWithId(R.string.wrong_email_or_password)
                view.setLoadingIndicator(false)
            }

            override fun onCustomError(responseMessage: String) {
                view.showMessage(responseMessage)
                view.setLoadingIndicator(false)
            }
        })
    }

    override fun start() {

    }

}
