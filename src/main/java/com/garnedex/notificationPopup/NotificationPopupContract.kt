/*
 * Pairs a popup view, which can only toggle a loading indicator, with an empty presenter contract.
 */
package com.garnedex.notificationPopup

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface NotificationPopupContract {
    interface View : BaseView<Presenter> {
        fun setLoadingIndicator(isActive: Boolean)
    }

    interface Presenter : BasePresenter {
    }
}
