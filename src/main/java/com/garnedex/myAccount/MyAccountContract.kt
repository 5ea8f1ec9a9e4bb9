/*
 * Declares the view and presenter halves of the account screen, where the presenter picks which
 * layout or navigation the view performs.
 */
package com.garnedex.myAccount

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface MyAccountContract {

    interface View : BaseView<Presenter> {

        fun navigateToRegisterCompany()

        fun navigateToCompanyProfile()

        fun showUserNotLoggedIn()

        fun showBusinessView()

        fun showPersonalView()

    }

    interface Presenter : BasePresenter {

        fun companyProfileClicked()
    }
}
