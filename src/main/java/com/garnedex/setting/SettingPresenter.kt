package com.garnedex.setting

import com.garnedex.data.user.source.UserRepository

class SettingPresenter(
        private val view: SettingContract.View,
        private val userRepository: UserRepository
) : SettingContract.Presenter {

    private val TAG = "SettingPresenter"

    /**
     * The view holds this presenter from construction onward; it refreshes its login buttons
     * there.
     */
    init {
        view.setPresenter(this)
    }

    override fun start() {
    }

    /**
     * Clears the stored session only; the view switches its buttons and tells the other screens.
     */
    override fun logout() {
        userRepository.logout()
    }

    override fun isUserLoggedIn(): Boolean {
        return userRepository.isLogin()
    }
}
