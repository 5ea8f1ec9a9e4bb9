package com.garnedex.splash

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.dashboard.DashboardActivity

/**
 * Shows the splash layout while the presenter loads the main data. The dashboard is opened only
 * when that data has been stored.
 */
class SplashFragment : BaseFragment(), SplashContract.View {

    private val TAG = "SplashFragment"

    private var presenter: SplashContract.Presenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The activity builds the presenter right after adding this fragment, so it is set by the
        // time the fragment resumes. Every resume asks for the main data again.
        presenter?.start()
    }

    override fun setPresenter(presenter: SplashContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * The splash activity is finished, so Back from the dashboard leaves the app.
     */
    override fun navigateToDashboard() {
        activity?.apply {
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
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
}
