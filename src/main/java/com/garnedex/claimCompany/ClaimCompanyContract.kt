/*
 * Declares the two sides of the claim screen: the presenter sends the claim and answers user
 * queries, and the view shows progress and moves on after success.
 */
package com.garnedex.claimCompany

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.user.UserAccountType

interface ClaimCompanyContract {
    interface Presenter : BasePresenter {
        fun claimCompany(companyID: Int)
        fun getUserType(): UserAccountType?
        fun isUserLoggedIn(): Boolean
    }

    interface View : BaseView<Presenter> {
        fun setLoadingIndicator( isActive : Boolean )
        fun claimSentSuccessfully()
    }
}
