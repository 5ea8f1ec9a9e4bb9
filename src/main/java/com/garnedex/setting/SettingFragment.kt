/*
 * Runs the settings screen. It sets the toolbar title and wires rows that open notifications, a
 * share sheet, a support email, the terms page and the login screen. It shows either the login row
 * or the logout row, depending on the presenter. The presenter may be attached before or after the
 * fragment resumes, so both onResume and setPresenter refresh the login row, and the onResume flag
 * tells the two cases apart. Error and message calls from the contract are passed on to
 * BaseFragment's display helpers.
 */
package com.garnedex.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.login.LoginActivity
import com.garnedex.notifications.NotificationsActivity
import com.garnedex.utils.Constants
import com.garnedex.webview.WebViewActivity

class SettingFragment : BaseFragment(), SettingContract.View {
    private val TAG = "SettingFragment"

    private var presenter: SettingContract.Presenter? = null

    /**
     * Set to true on the first resume and not reset in this class; it tells setPresenter that the
     * layout is ready for the login-row refresh.
     */
    private var onResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // view is the layout returned by onCreateView, so it is present here.
        view!!.findViewById<Toolbar>(R.id.toolbar).apply {
            title = getString(R.string.settings)
        }
    }

    override fun onResume() {
        super.onResume()
        onResume = true
        // Refreshes the login row only if a presenter is already attached; otherwise setPresenter
        // does it later.
        presenter?.let { viewLoginStatus() }
        // Listeners are assigned again on every resume, replacing the previous ones; a row missing
        // from the layout is skipped by the safe call.
        view!!.findViewById<TextView>(R.id.button_notifications)?.apply {
            setOnClickListener { navigateToNotifications() }
        }

        view!!.findViewById<TextView>(R.id.button_share_app)?.apply {
            setOnClickListener { shareApp() }
        }

        view!!.findViewById<TextView>(R.id.button_support)?.apply {
            setOnClickListener { navigateToSupport() }
        }

        view!!.findViewById<TextView>(R.id.button_terms_and_conditions)?.apply {
            setOnClickListener { navigateToTermsAndConditions() }
        }

        view!!.findViewById<TextView>(R.id.button_logout)?.apply {
            setOnClickListener { logout() }
        }

        view!!.findViewById<TextView>(R.id.button_login)?.apply {
            setOnClickListener { login() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun setLoadingIndicator(isActive: Boolean) {
        TODO("not implemented")
    }

    override fun setPresenter(presenter: SettingContract.Presenter) {
        this.presenter = presenter
        // Before the first resume, the refresh is left to onResume.
        if (onResume) {
            presenter.let {
                viewLoginStatus()
            }
        }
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

    /**
     * Expects presenter to be set, which both callers check first. When logged in, it shows logout
     * and hides login; otherwise it does the reverse.
     */
    private fun viewLoginStatus() {
        val loggedIn = presenter!!.isUserLoggedIn()
        if (loggedIn) {
            view!!.findViewById<TextView>(R.id.button_logout)?.apply {
                visibility = View.VISIBLE
            }

            view!!.findViewById<TextView>(R.id.button_login)?.apply {
                visibility = View.GONE
            }
        } else {
            view!!.findViewById<TextView>(R.id.button_logout)?.apply {
                visibility = View.GONE
            }

            view!!.findViewById<TextView>(R.id.button_login)?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    private fun navigateToNotifications() {
        val intent = Intent(activity, NotificationsActivity::class.java)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
    }

    private fun shareApp() {
        // Plain-text send intent with the app link as its body; the chooser makes the user pick a
        // target each time.
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "GarneDex App")
            putExtra(Intent.EXTRA_TEXT, Constants.APP_LINK)
        }

        startActivity(Intent.createChooser(sendIntent, "Share via"))
    }

    private fun navigateToSupport() {
        val email = "admin@company.example"
        // A mailto URI with ACTION_SENDTO limits the choice to apps that handle email.
        val uri = Uri.fromParts("mailto", email, null)
        val intent = Intent(Intent.ACTION_SENDTO, uri)

        startActivity(Intent.createChooser(intent, "Send email to GarneDex"));
    }

    private fun navigateToTermsAndConditions() {
        val intent = Intent(activity, WebViewActivity::class.java)
        // The page address is passed to WebViewActivity under the LINK key.
        intent.putExtra(LINK, "http://company.example/Terms.html")
        activity?.startActivity(intent)
    }

    /**
     * Clears the session through the presenter and flips the rows to the logged-out state right
     * away. It then broadcasts BROADCAST_LOGOUT locally so other in-app receivers can react, and
     * opens the login screen.
     */
    private fun logout() {
        presenter?.logout()
        view!!.findViewById<TextView>(R.id.button_logout)?.apply {
            visibility = View.GONE
        }

        view!!.findViewById<TextView>(R.id.button_login)?.apply {
            visibility = View.VISIBLE
        }

        activity?.apply {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(Constants.BROADCAST_LOGOUT))
        }
        login()
    }

    private fun login() {
        val intent = Intent(activity, LoginActivity::class.java)
        activity?.startActivity(intent)
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    companion object {
        /**
         * Intent extra key for the page address sent to WebViewActivity.
         */
        const val LINK = "link"
    }
}
