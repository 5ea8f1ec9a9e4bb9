/*
 * Shows a received notification's title and body, taken from the host activity's intent extras,
 * with an OK button that finishes that activity. The text is filled once the view exists, in
 * onActivityCreated. The contract methods toggle the progress bar and pass error and message
 * display to BaseFragment's helpers.
 */
package com.garnedex.notificationPopup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.garnedex.R
import com.garnedex.base.BaseFragment

/**
 * Shows the title and body of a received notification, read from the host activity's intent.
 * OK closes the popup.
 */
class NotificationPopupFragment : BaseFragment(), NotificationPopupContract.View {

    private val TAG = "NotificationPopupFragment"

    private var presenter: NotificationPopupContract.Presenter? = null

    companion object {
        /**
         * Intent extra keys put by MyFirebaseMessagingService. Either value is null for a message
         * without a notification payload.
         */
        const val NOTIFICATION_TITLE = "notification_title"
        const val NOTIFICATION_BODY = "notification_body"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_popup, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onCreateView has returned the view by now, so view!! holds; a missing extra gives null,
        // which leaves the text empty.
        view!!.findViewById<TextView>(R.id.text_notification_title)?.text =
                activity?.intent?.getStringExtra(NOTIFICATION_TITLE)
        view!!.findViewById<TextView>(R.id.text_notification_body)?.text =
                activity?.intent?.getStringExtra(NOTIFICATION_BODY)

        view!!.findViewById<Button>(R.id.btn_ok)?.setOnClickListener {
            // Closes the popup by finishing the activity whose intent supplied the text.
            activity?.finish()
        }
    }

    override fun setLoadingIndicator(isActive: Boolean) {
        if (isActive) {
            // view is null outside the view's lifetime, and then nothing changes.
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        }
    }

    override fun setPresenter(presenter: NotificationPopupContract.Presenter) {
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
}
