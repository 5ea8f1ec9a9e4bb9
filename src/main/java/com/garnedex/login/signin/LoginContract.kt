/*
 * Declares the sign-in view, which shows loading and messages and routes to home or company
 * screens, and the presenter that takes credentials plus an FCM token.
 */
package com.garnedex.login.signin

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface LoginContract {

    interface View : BaseView<Presenter> {
        fun setLoadingIndicator(state: Boolean)
        fun showMessageWithId(stringId: Int)
        fun navigateToHome()
        fun navigateToRegisterCompany()
        fun navigateToCompanyCreatedWaitingAdminApproval()
    }

    interface Presenter : BasePresenter {
        fun login(username: String, password: String, fcmToken: String)
    }
}
