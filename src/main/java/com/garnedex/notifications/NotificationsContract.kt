/*
 * Defines the notification settings screen: the presenter turns push notifications on or off and
 * reads their state, and the view shows that status and a loading indicator.
 */
package com.garnedex.notifications

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface NotificationsContract {

    interface View : BaseView<Presenter> {

        fun setNotificationsStatus(isEnabled: Boolean)

        fun setLoadingIndicator(isActive: Boolean)

    }

    interface Presenter : BasePresenter {
        fun setPushNotifications(enable: Boolean)

        fun checkPushNotifications()

    }
}
