/*
 * Shows the logged-in user's favourite companies in a list and reacts to login state, favourite
 * removal and results from the company details screen. The presenter arrives through setPresenter,
 * possibly after onResume, so both paths run the same login check. Logged-in users see the list,
 * and a load starts only when the cached favourites list is empty; other users get a login panel.
 * The cached list is filled by showFavourites and cleared by a local logout broadcast, which
 * forces a reload on the next resume. Removals update the adapter and are rebroadcast locally with
 * the company id.
 */
package com.garnedex.favourites

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.companies.CompaniesRecyclerAdapter
import com.garnedex.companyDetails.CompanyDetailsActivity
import com.garnedex.dashboard.DashboardActivity
import com.garnedex.data.company.Company
import com.garnedex.login.LoginActivity
import com.garnedex.utils.Constants
import com.garnedex.utils.gone
import com.garnedex.utils.isEmptyList
import com.garnedex.utils.show

class FavouritesFragment : BaseFragment(), FavouritesContract.View {

    private val TAG = "FavouritesFragment"

    private var adapter: CompaniesRecyclerAdapter? = null

    private var presenter: FavouritesContract.Presenter? = null

    /**
     * Set on the first onResume and never cleared; it tells setPresenter whether the resume-time
     * load was already missed.
     */
    private var hasResumed: Boolean = false

    /**
     * Last list shown; an empty list here is the signal for onResume and setPresenter to fetch
     * again.
     */
    private var favourites = listOf<Company>()

    /**
     * Clearing the cache on logout means the next resume or setPresenter call sees an empty list
     * and reloads, instead of showing the favourites cached before logout.
     */
    private val receiveLogout = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if(this@FavouritesFragment.activity != null) {
                Log.d(TAG, "onReceive: $this logout ")
                favourites = listOf()
            }
        }
    }
    companion object {
        const val COMPANY_ID = "Company Id"
        /**
         * Request code that marks results coming back from CompanyDetailsActivity in
         * onActivityResult.
         */
        private const val REQUEST_START_DETAILS = 80
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val toolbar = view!!.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.favourites)
    }

    override fun onResume() {
        super.onResume()
        this.hasResumed = true
        val presenter = presenter
        // The presenter may not exist yet on the first resume; setPresenter repeats this block in
        // that case.
        if(presenter != null) {
            if (presenter.isUserLoggedIn()) {
                this.view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        ?.visibility = View.VISIBLE
                this.view!!.findViewById<RelativeLayout>(R.id.relative_not_logged_in)
                        ?.visibility = View.GONE
                // Fetch only when nothing is cached, so returning to the screen does not reload a
                // list that is already shown.
                if(favourites.isEmpty()) {
                    presenter.getFavourites()
                }
            } else {
                login()
            }
        }

        val filter = IntentFilter(Constants.BROADCAST_LOGOUT)

        // Logout is delivered through LocalBroadcastManager under the action "broadcast_logout".
        // The registration of an earlier resume is dropped first; the last one goes in onDestroy.
        activity?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiveLogout) }
        activity?.let { LocalBroadcastManager.getInstance(it).registerReceiver(receiveLogout,filter) }

    }

    override fun onDestroy() {
        activity?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiveLogout) }
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favourites, container, false)
    }

    override fun showFavourites(favourites: List<Company>) {
        if(activity != null) {
            this.favourites = favourites
            view!!.findViewById<TextView?>(R.id.txtNoItems)?.isEmptyList(favourites)
            val manager = LinearLayoutManager(activity)
            val recyclerView = this.view!!.findViewById<RecyclerView>(R.id.recyclerView)

            recyclerView.layoutManager = manager
            // The adapter receives a mutable copy of the list, and the cached favourites list
            // stays as delivered.
            adapter = CompaniesRecyclerAdapter(ArrayList(favourites), favourites.size, manager)
                    .apply {
                        setOnCompanyClickListener(object : CompaniesRecyclerAdapter.CompanyClickListener {
                            override fun onItemClickListener(company: Company) {
                                val companyDetailsIntent = Intent(activity, CompanyDetailsActivity::class.java)
                                companyDetailsIntent.putExtra(COMPANY_ID, company.id)
                                activity?.startActivityForResult(companyDetailsIntent, REQUEST_START_DETAILS)
                                activity?.overridePendingTransition(R.anim.fade_in,R.anim.fade_out)
                            }

                            override fun onFavouriteClicked(company: Company) {
                                // Every row here is already a favourite, so the current state
                                // passed is always true.
                                presenter?.favouriteClicked(company.id, company, true)
                            }
                        })
                    }
            this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }

    override fun removeFavourite(company: Company) {
        if(activity != null) {
            // The row is removed by company id, and the same id is broadcast locally under
            // BROADCAST_FAVORITE with the extra key company_id.
            adapter?.removeItem(company.id)
            val broadcastManager = LocalBroadcastManager.getInstance(activity!!)
            val intent = Intent(Constants.BROADCAST_FAVORITE)
            intent.putExtra("company_id",company.id)
            broadcastManager.sendBroadcast(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d(TAG, "onActivityResult: $requestCode , $resultCode , $data ")

        // Only results that come back with RESULT_OK from the details screen started above are
        // considered.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_START_DETAILS) {
            if (data!=null && data.hasExtra(CompanyDetailsActivity.EXTRA_FAV_CHANGED)) {
                val isFavourite = data.getBooleanExtra(CompanyDetailsActivity.EXTRA_FAV_CHANGED, false)
                // -1 is the fallback when FAV_COMPANY_ID is missing. For example, an id of 12 with
                // EXTRA_FAV_CHANGED false still reloads the whole list, since isFavourite is only
                // logged.
                val favCompanyId = data.getIntExtra(CompanyDetailsActivity.FAV_COMPANY_ID, -1)
                Log.d(TAG, "onActivityResult: $isFavourite , $favCompanyId")
                if (favCompanyId != -1) {
                    presenter?.getFavourites()
                }

            }
        }
    }

    override fun setLoadingIndicator(isActive: Boolean) {
        if (isActive) {
            this.view!!.findViewById<ProgressBar>(R.id.progressBar)?.show()
        } else {
            this.view!!.findViewById<ProgressBar>(R.id.progressBar)?.gone()
        }
    }

    /**
     * Called from the presenter's init. If onResume already ran without a presenter, the login
     * check and initial load happen here instead.
     */
    override fun setPresenter(presenter: FavouritesContract.Presenter) {
        this.presenter = presenter
        if(hasResumed) {
            if (presenter.isUserLoggedIn()) {
                this.view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        ?.visibility = View.VISIBLE
                this.view!!.findViewById<RelativeLayout>(R.id.relative_not_logged_in)
                        ?.visibility = View.GONE
                if(favourites.isEmpty()) {
                    presenter.getFavourites()
                }
            } else {
                login()
            }
        }
    }

    override fun refreshFavorites() {
        presenter?.getFavourites()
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
     * Switches to the not-logged-in panel, hides the empty-list text and wires the panel's button
     * to open the login screen.
     */
    private fun login() = this.view!!.run {
        findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.relative_not_logged_in)?.visibility = View.VISIBLE
        findViewById<TextView?>(R.id.txtNoItems)?.gone()
        findViewById<Button?>(R.id.button_favourites_login)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clicked: View) {
                navigateToLoginActivity()
            }
        })
    }

    /**
     * The fragment stays in place, so when the user comes back from login, onResume runs the login
     * check again and loads the list.
     */
    private fun navigateToLoginActivity() {
        val loginActivityIntent = Intent(activity, LoginActivity::class.java)
        activity?.startActivity(loginActivityIntent)
        activity?.overridePendingTransition(R.anim.fade_in,R.anim.fade_out)
    }

    /**
     * Returns null when detached; the cast throws if the host activity is not a DashboardActivity.
     */
    private fun getDashboardActivity(): DashboardActivity? {
        return if (activity != null) activity as DashboardActivity else null
    }

}
