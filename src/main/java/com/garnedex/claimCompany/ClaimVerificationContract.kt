/*
 * Declares the claim verification roles: the presenter submits a ClaimVerificationRequest, reports
 * user type and login state, and logs out, while the view shows progress and reacts to a verified
 * claim.
 */
package com.garnedex.claimCompany

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.company.ClaimVerificationRequest
import com.garnedex.data.user.UserAccountType

interface ClaimVerificationContract {
    interface Presenter : BasePresenter {
        fun verifyClaimCompany(claimVerificationRequest: ClaimVerificationRequest)
        fun getUserType(): UserAccountType?
        fun isUserLoggedIn(): Boolean
        fun logout()
    }

    interface View : BaseView<Presenter> {
        fun setLoadingIndicator( isActive : Boolean )
        fun claimVerifiedSuccessfully()
    }
}
