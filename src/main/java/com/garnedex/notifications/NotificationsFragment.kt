/*
 * Shows a switch for push notifications and connects it to the presenter. On each resume, the
 * fragment asks the presenter to match the switch to the stored setting. It then attaches the
 * change listener, which forwards every toggle through setPushNotifications.
 */
package com.garnedex.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import com.garnedex.R
import com.garnedex.base.BaseFragment

class NotificationsFragment : BaseFragment(), NotificationsContract.View {


    override fun setLoadingIndicator(isActive: Boolean) {
        TODO("not implemented")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    /**
     * The switch is synced before the listener is attached, so on the first resume, setting it
     * from the stored value is not sent back as a change.
     */
    override fun onResume() {
        super.onResume()
        presenter?.checkPushNotifications()
        notificationsSwitchListener()
    }

    override fun setPresenter(presenter: NotificationsContract.Presenter) {
        this.presenter = presenter
    }

    override fun showServerErrorMessage() {
        showServerError()
    }

    override fun showAuthenticationErrorMessage() {
        showAuthenticationError()
    }

    override fun showConnectionErrorMessage() {
        showConnectionError()
    }

    override fun showMessage(message: String) {
        showMessageOf(message)
    }

    override fun setNotificationsStatus(isEnabled: Boolean) {
        // The fragment's view must exist: view!! throws before onCreateView or after the view is
        // destroyed.
        view!!.findViewById<Switch>(R.id.switch_notifications)?.isChecked = isEnabled
    }

    private fun notificationsSwitchListener() {
        view!!.findViewById<Switch>(R.id.switch_notifications)?.setOnCheckedChangeListener { _, isChecked ->
            isNotificationsEnabled = isChecked
            presenter?.setPushNotifications(isNotificationsEnabled)
        }
    }

    private var presenter: NotificationsContract.Presenter? = null
    private val TAG = "NotificationsFragment"
    /**
     * Holds the last state reported by the switch listener, which is its only writer.
     */
    private var isNotificationsEnabled: Boolean = false
}
