/*
 * Forwards switch changes to UserRepository.setPushNotifications, and copies
 * UserRepository.isNotificationsEnabled into the view. Constructing it registers it with the view
 * through setPresenter.
 */
package com.garnedex.notifications

import com.garnedex.data.user.source.UserRepository

class NotificationsPresenter(private val view: NotificationsContract.View, private val userRepository: UserRepository) : NotificationsContract.Presenter {
    override fun start() {
    }

    init {
        view.setPresenter(this)
    }

    override fun setPushNotifications(enable: Boolean) {
        userRepository.setPushNotifications(enable)

    }
    override fun checkPushNotifications() {
     // The repository's answer passes straight to the view: true checks the switch, and false
     // clears it.
     if (userRepository.isNotificationsEnabled()){
         view.setNotificationsStatus(true)
     } else {
         view.setNotificationsStatus(false)
     }
    }
    private val TAG = "NotificationsPresenter"
}
