/*
 * Chooses what the account screen shows from the stored login state and account type, and routes
 * the company-profile click by the stored company id.
 */
package com.garnedex.myAccount

import android.util.Log

import com.garnedex.data.user.UserAccountType
import com.garnedex.data.user.source.UserRepository

class MyAccountPresenter(
        private val view: MyAccountContract.View,
        private val userRepository: UserRepository
) : MyAccountContract.Presenter {

    private val TAG = "MyAccountPresenter"

    init {
        view.setPresenter(this)
    }

    override fun start() {
        Log.d(TAG, "start: ")
        if (userRepository.isLogin) {
            // An account id that fromInt cannot map yields null and is treated like being logged
            // out.
            when(UserAccountType.fromInt(userRepository.userAccountId)) {
                null -> view.showUserNotLoggedIn()
                UserAccountType.BUSINESS -> view.showBusinessView()
                UserAccountType.PERSONAL -> view.showPersonalView()
            }
        } else {
            view.showUserNotLoggedIn()
        }
    }

    override fun companyProfileClicked() {
        // A company id of -1 sends the user to registration; any other value opens the profile.
        if (userRepository.companyId == -1) {
            view.navigateToRegisterCompany()
        } else {
            view.navigateToCompanyProfile()
        }
    }
}
