/*
 * Renders the account screen and acts as the contract's view: it inflates the layout, wires a
 * click handler on each row, and lets the presenter choose which section is visible. Each onResume
 * asks the presenter to start again, so the logged-out, business or personal layout is
 * re-evaluated whenever the screen returns to the foreground. Rows for web pages, request lists,
 * email and the user profile launch activities directly. Only the company-profile row goes through
 * the presenter, which chooses between registering a company and opening its profile.
 */
package com.garnedex.myAccount

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.companyProfile.CompanyProfileActivity
import com.garnedex.data.company.RequestType
import com.garnedex.login.LoginActivity
import com.garnedex.registerCompany.RegisterCompanyActivity
import com.garnedex.requests.RequestsActivity
import com.garnedex.userProfile.UserProfileActivity
import com.garnedex.utils.gone
import com.garnedex.utils.show
import com.garnedex.webview.WebViewActivity

class MyAccountFragment : BaseFragment(), MyAccountContract.View {

    /**
     * Null until setPresenter runs; calls through it are skipped rather than failing while no
     * presenter is attached.
     */
    private var presenter: MyAccountContract.Presenter?= null

    companion object {
        /**
         * Intent extra key under which the page address is passed to WebViewActivity; it is not
         * private, so other classes can refer to the same key.
         */
        const val LINK = "link"
        private const val TAG = "MyAccountFragment"
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_account, container, false)
    }

    /**
     * Handlers are attached here because they need both the inflated layout from onCreateView and
     * the host activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar = view!!.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.my_account)

        view!!.findViewById<LinearLayout>(R.id.layoutAboutGarneDex).setOnClickListener {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra(LINK, "http://portal.example/About.html")
            activity?.startActivity(intent)
        }

        // Unlike the other rows, this one defers to the presenter, because the target depends on
        // whether a company id is stored.
        view!!.findViewById<LinearLayout>(R.id.layoutCompanyProfile).setOnClickListener {
            presenter?.companyProfileClicked()
        }

        view!!.findViewById<LinearLayout>(R.id.layoutPrivacyPolicy).setOnClickListener {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra(LINK, "http://portal.example/Privacy.html")
            activity?.startActivity(intent)
        }

        // Both request rows open RequestsActivity and differ only in the RequestType passed to
        // newIntent.
        view!!.findViewById<LinearLayout>(R.id.layoutReceivedRequests).setOnClickListener {
            startActivity(
                RequestsActivity.newIntent(
                    activity,
                    RequestType.RECEIVED
                )
            )
        }

        view!!.findViewById<LinearLayout>(R.id.layoutSubmittedRequests).setOnClickListener {
            startActivity(
                RequestsActivity.newIntent(
                    activity,
                    RequestType.SUBMITTED
                )
            )
        }

        view!!.findViewById<LinearLayout>(R.id.layoutHelpCenter).setOnClickListener { navigateToSupport() }

        view!!.findViewById<LinearLayout>(R.id.layoutPersonalProfile).setOnClickListener {
            startActivity(Intent(activity, UserProfileActivity::class.java))
        }
    }

    /**
     * Skips navigation when the fragment has no host activity, as after it is detached.
     */
    override fun navigateToRegisterCompany() {
        if (activity != null) {
            startActivity(RegisterCompanyActivity.newIntent(activity, null))
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
     */
    private fun navigateToSupport() {
            val sendIntent = Intent(Intent.ACTION_SENDTO)
            sendIntent.data = Uri.fromParts(
                "mailto", "support@portal.example", null
            )
            startActivity(Intent.createChooser(sendIntent, "Send email to Portal"))
    }

    override fun navigateToCompanyProfile() {
        if (activity != null) {
            startActivity(Intent(activity, CompanyProfileActivity::class.java))
        }
    }

    /**
     * Shows the login prompt and hides the main layout; the login button's listener is set each
     * time this runs.
     */
    override fun showUserNotLoggedIn() {
        Log.d(TAG, "showUserNotLoggedIn: ")
        if (activity != null) {
            view!!.findViewById<RelativeLayout>(R.id.relative_not_logged_in)?.visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.linLayoutMain)?.visibility = View.GONE
            view!!.findViewById<Button>(R.id.button_profile_login)?.setOnClickListener {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
    }

    /**
     * Business and personal views mirror each other: business shows the company and both request
     * cards and hides the personal profile and help center, and personal does the reverse. Both
     * first hide the logged-out panel and show the main layout, so a change of state between
     * resumes leaves no stale section visible.
     */
    override fun showBusinessView() {
        Log.d(TAG, "showBusinessView: ")
        if (activity != null) {
            view!!.findViewById<RelativeLayout>(R.id.relative_not_logged_in)?.gone()
            view!!.findViewById<LinearLayout>(R.id.linLayoutMain)?.show()
            view!!.findViewById<CardView>(R.id.cardViewPersonalProfile)?.gone()
            view!!.findViewById<CardView>(R.id.cardViewHelpCenter)?.gone()
            view!!.findViewById<CardView>(R.id.cardViewCompanyProfile)?.show()
            view!!.findViewById<CardView>(R.id.cardViewReceivedRequests)?.show()
            view!!.findViewById<CardView>(R.id.cardViewSubmittedRequests)?.show()
        }
    }

    override fun showPersonalView() {
        Log.d(TAG, "showPersonalView: ")
        if (activity != null) {
            view!!.findViewById<RelativeLayout>(R.id.relative_not_logged_in)?.gone()
            view!!.findViewById<LinearLayout>(R.id.linLayoutMain)?.show()

            view!!.findViewById<CardView>(R.id.cardViewCompanyProfile)?.gone()
            view!!.findViewById<CardView>(R.id.cardViewReceivedRequests)?.gone()
            view!!.findViewById<CardView>(R.id.cardViewSubmittedRequests)?.gone()
            view!!.findViewById<CardView>(R.id.cardViewPersonalProfile)?.show()
            view!!.findViewById<CardView>(R.id.cardViewHelpCenter)?.show()
        }
    }

    /**
     * Starting the presenter on every resume re-reads the login state, so coming back from
     * LoginActivity refreshes the visible layout.
     */
    override fun onResume() {
        super.onResume()
        presenter?.start()
    }

    /**
     * The presenter calls this from its own constructor, which is how the fragment gets its
     * presenter.
     */
    override fun setPresenter(presenter: MyAccountContract.Presenter) {
        Log.d(TAG, "setPresenter: ")
        this.presenter = presenter
    }

    /**
     * These four overrides forward to the matching helpers in BaseFragment.
     */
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
