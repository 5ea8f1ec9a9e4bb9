/*
 * Pairs the sign-up View, which shows messages, progress, success and a claim-company dialog, with
 * a Presenter whose single action, signUp, starts the sign-up request chain.
 */
package com.garnedex.login.signup

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.user.UserAccountType

interface SignupContract {
    interface View : BaseView<Presenter> {
        fun showMessageWithId(stringId: Int)

        fun signUpSuccess()

        fun claimCompany(companyID: Int, companyEmail: String)

        fun setLoadingIndicator(loading: Boolean)

    }

    interface Presenter : BasePresenter {
        fun signUp(username: String, password: String,type: UserAccountType,fcmToken: String)
    }
}
