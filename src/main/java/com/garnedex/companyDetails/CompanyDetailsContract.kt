/*
 * Sets out the calls between the company details screen and its presenter. The view asks the
 * presenter to load data, toggle favourites and check login. The presenter answers through the
 * view's display, loading and login-dialog methods.
 */
package com.garnedex.companyDetails

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.company.Company
import com.garnedex.data.user.UserAccountType

interface CompanyDetailsContract {


    interface Presenter : BasePresenter {

        fun getCompanyDetails(companyId: Int)

        /**
         * currentFavState is the state before the click, and the presenter flips it.
         */
        fun favouriteClicked(companyId: Int, company: Company, currentFavState: Boolean)

        fun isUserLoggedIn(): Boolean

        /**
         * Nullable because the stored account id may not map to any UserAccountType.
         */
        fun getUserType() : UserAccountType?

        fun logout()
    }

    interface View : BaseView<Presenter> {
        fun showCompanyDetails(company: Company)

        fun setLoadingIndicator(isActive: Boolean)

        fun showLoginDialog()

        fun setFavourite(fav: Boolean, company: Company)
    }

}
