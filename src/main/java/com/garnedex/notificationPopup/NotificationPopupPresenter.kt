/*
 * Presenter whose only work is registering itself with the view through setPresenter on
 * construction.
 */
package com.garnedex.notificationPopup

class NotificationPopupPresenter(private val view: NotificationPopupContract.View) : NotificationPopupContract.Presenter {
    override fun start() {
    }
    init {
        view.setPresenter(this)
    }

    private val TAG = "NotificationPopupPresenter"

}
