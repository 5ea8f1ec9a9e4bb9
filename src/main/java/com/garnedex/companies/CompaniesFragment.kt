/*
 * Shows a paged list of companies fetched through a presenter, using the shared SearchObject as
 * the filter for every request. The presenter calls back into showCompanies, which stores the
 * first page and creates the recycler adapter once, wiring its network checks, load-more paging,
 * item clicks and favourite toggles back to the presenter and to other screens. Favourite state is
 * kept in step from three sources: presenter results, a local favourite broadcast received while
 * resumed, and results returned from the details screen. A logout broadcast empties the list and
 * resets the paging counters, so the next resume fetches page one again.
 */
package com.garnedex.companies

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.companyDetails.CompanyDetailsActivity
import com.garnedex.companyProfile.CompanyProfileActivity
import com.garnedex.dashboard.DashboardActivity
import com.garnedex.data.SearchObject
import com.garnedex.data.company.CompaniesListResponse
import com.garnedex.data.company.Company
import com.garnedex.login.LoginActivity
import com.garnedex.utils.Constants

class CompaniesFragment : BaseFragment(), CompaniesContract.View {


    private val TAG = "CompaniesFragment"

    private var presenter : CompaniesContract.Presenter? = null
    /**
     * Backing list shared with the adapter by reference; while it is empty, onResume requests the
     * first page.
     */
    private var companies = ArrayList<Company>()

    private var companiesRecyclerAdapter : CompaniesRecyclerAdapter? = null
    /**
     * Last page requested, starting at 1; it is raised before each loadMore call, so the first
     * load-more asks for page 2.
     */
    private var pageNumber = 1
    private var pageSize = 10
    private var totalRecords : Int? = null
    /**
     * Total record count from the server; load-more only runs while this exceeds the number of
     * loaded companies.
     */
    private var totalSize = 0
    /**
     * Refreshed from the presenter on every resume and passed to the adapter; it decides whether a
     * tapped company opens details or the user's own profile.
     */
    private var myCompanyId : Int? = null

    /**
     * The same singleton is passed on every request, so filters set on it elsewhere apply to both
     * the first page and later pages.
     */
    val searchObject : SearchObject = SearchObject.getInstance()


    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        Log.d(TAG, "onCreate: $this")
        Log.d("SearchObject:::",SearchObject.getInstance().toString())
        // Same reset as the logout receiver, so a new fragment instance starts from page one with
        // no items.
        companies = ArrayList()
        companiesRecyclerAdapter?.clearData()
        totalSize = 0
        pageNumber = 1
        pageSize = 10
    }

    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view exists here because onActivityCreated runs after onCreateView.
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title =  getString(R.string.companies_list)
        val typedValue = TypedValue()
        // Resolves the theme's up arrow to a resource id, which is then used as the toolbar's
        // navigation icon.
        requireActivity().theme.resolveAttribute(android.R.attr.homeAsUpIndicator, typedValue, true)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(typedValue.resourceId)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

    }

    override fun onResume() {
        super.onResume()
        myCompanyId = presenter?.getMyCompanyId()
        hideKeyboardIfShown()
        // Fetching only when the list is empty keeps loaded pages when returning from another
        // screen, while a logout (which empties the list) causes a fresh first-page request.
        if (companies.isEmpty()) {
            pageSize = 10
            pageNumber = 1
            presenter?.getCompanies(pageNumber, pageSize, searchObject)
        }

        // The favourite receiver is only active between resume and pause; it is unregistered in
        // onPause.
        var filter = IntentFilter(Constants.BROADCAST_FAVORITE)
        if (activity != null)
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(onNotice, filter)

        // Kept while paused, so a logout made meanwhile still resets the list; the registration
        // of an earlier resume is dropped first, and the last one goes in onDestroy.
        filter = IntentFilter(Constants.BROADCAST_LOGOUT)
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(receiveLogout)
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(receiveLogout, filter)
        }
    }

    /**
     * Removes the logout receiver that onResume keeps registered across pauses.
     */
    override fun onDestroy() {
        if (activity != null)
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(receiveLogout)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        if (activity != null)
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(onNotice)
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        return inflater.inflate(R.layout.fragment_companies, container, false)
    }

    override fun setLoadingIndicator(isActive : Boolean) {
        if (isActive) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        }
    }

    override fun setPresenter(presenter : CompaniesContract.Presenter) {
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

    override fun showMessage(message : String) {
        showMessageOf(message)
    }

    override fun showCompanies(companiesListResponse : CompaniesListResponse) {
        if (activity != null) {
            // A null or empty response shows the empty-state text and leaves the current list and
            // adapter untouched.
            if (companiesListResponse.companies.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.text_no_companies)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.text_no_companies)?.visibility = View.GONE
                // Replaces the list with the response's page and points the adapter at it; later
                // pages arrive through updateCompaniesList instead.
                companies = companiesListResponse.companies
                totalRecords = companiesListResponse.totalRecords
                totalSize = companiesListResponse.totalRecords
                companiesRecyclerAdapter?.companies = companies
                updateAdapterWithData(companiesListResponse.totalRecords)
            }
        }

    }

    override fun updateCompaniesList(companies : ArrayList<Company>) {
        // Pages from loadMore go straight to the adapter's dataRangeChanged, not through
        // showCompanies.
        companiesRecyclerAdapter?.dataRangeChanged(companies)
    }

    private fun updateAdapterWithData(totalRecords : Int) {
        // The first call creates the adapter and attaches all listeners; later calls only reattach
        // the existing adapter to the recycler view and refresh it with the current list.
        if (companiesRecyclerAdapter == null) {
            companiesRecyclerAdapter = CompaniesRecyclerAdapter(
                companies, totalRecords, LinearLayoutManager(activity)
                , myCompanyId
            )

            requireView().findViewById<RecyclerView>(R.id.recycler_companies)?.adapter = companiesRecyclerAdapter
            companiesRecyclerAdapter?.setNetworkCheckListener(object : CompaniesRecyclerAdapter.OnNetworkCheckListener {
                override fun onNetworkCheck(callBack : CompaniesRecyclerAdapter.OnNetworkCheckCallBack) {
                    if (isNetworkAvailable()) {
                        callBack.onNetworkAvailable()
                    } else {
                        callBack.onNetworkFailed()
                    }
                }
            })

            companiesRecyclerAdapter?.setLoadMoreListener(object : CompaniesRecyclerAdapter.OnLoadMoreListener {
                override fun onLoadMore(callBack : CompaniesRecyclerAdapter.OnLoadMoreCallback) {
                    // Example: with totalSize 25 and 10 companies loaded, page 2 is requested;
                    // once the counts match, neither callback is invoked.
                    if (totalSize > companies.size) {
                        if (isNetworkAvailable()) {
                            callBack.onNetworkAvailable()
                            pageNumber++
                            presenter?.loadMore(pageNumber, pageSize, searchObject)
                        } else {
                            callBack.onNetworkFailed()
                        }
                    }
                }
            })

            companiesRecyclerAdapter?.setOnCompanyClickListener(object : CompaniesRecyclerAdapter.CompanyClickListener {
                override fun onItemClickListener(company : Company) {
                    // An unknown own id (null) always leads to the details screen; only a match
                    // with the user's company opens the profile instead.
                    if (myCompanyId == null || myCompanyId != company.id) {
                        val intent = Intent(activity, CompanyDetailsActivity::class.java)
                        intent.putExtra(COMPANY_ID, company.id)
                        // Started through the host activity with REQUEST_START_DETAILS, the code
                        // that onActivityResult below checks for.
                        activity?.startActivityForResult(intent, REQUEST_START_DETAILS)
                        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    } else {
                        startActivity(Intent(activity, CompanyProfileActivity::class.java))
                        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    }
                }

                override fun onFavouriteClicked(company : Company) {
                    presenter?.let {
                        // isFavorite equal to 1 marks a current favourite; the present state is
                        // passed so the presenter can toggle it.
                        val fav = company.isFavorite == 1
                        it.favouriteClicked(company.id, company, fav)
                    }
                }

            })

        } else {
            requireView().findViewById<RecyclerView>(R.id.recycler_companies)?.adapter = companiesRecyclerAdapter
            companiesRecyclerAdapter!!.companies = companies
            companiesRecyclerAdapter!!.notifyDataSetChanged()
        }


    }

    override fun setFavourite(fav : Boolean, company : Company) {
        if (activity != null) {
            companiesRecyclerAdapter?.changeFavState(fav, company)
            // Marks favourites as changed on the dashboard after the adapter row is updated.
            getDashboardActivity()?.favChanged = true
        }
    }

    private val onNotice = object : BroadcastReceiver() {
        override fun onReceive(context : Context, intent : Intent) {
            Log.d(TAG, "onReceive: ")
            // A missing extra yields -1; the matching row is always set to not favourite.
            val companyId = intent.getIntExtra("company_id", -1);
            companiesRecyclerAdapter?.changeFavStateWithId(false, companyId)
        }
    }


    private val receiveLogout = object : BroadcastReceiver() {
        override fun onReceive(context : Context, intent : Intent) {
            // Skipped when detached, so a logout received then leaves the list as it was.
            if (activity != null) {
                Log.d(TAG, "onReceive: $this logout ")
                companies = ArrayList()
                companiesRecyclerAdapter?.clearData()
                totalSize = 0
                pageNumber = 1
                pageSize = 10
            }
        }
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult: $requestCode , $resultCode , $data ")
        // Handled only when the details screen finished with RESULT_OK and sent the
        // favourite-changed extra.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_START_DETAILS && data != null && data.hasExtra(CompanyDetailsActivity.EXTRA_FAV_CHANGED)) {
            val isFavourite = data.getBooleanExtra(CompanyDetailsActivity.EXTRA_FAV_CHANGED, false)
            val companyId = data.getIntExtra(CompanyDetailsActivity.FAV_COMPANY_ID, -1)
            Log.d(TAG, "onActivityResult: $isFavourite , $companyId")
            // -1 is the fallback for a missing company id, in which case nothing is changed.
            if (companyId != -1) {
                getDashboardActivity()?.favChanged = true
                companiesRecyclerAdapter?.changeFavStateWithId(isFavourite, companyId)
            }
        }
    }

    override fun showLoginDialog() {
        if (activity != null) {

            // Opens a content-sized dialog with a transparent background; OK dismisses it and
            // opens the login screen, cancel only dismisses it.
            val dialog = Dialog(activity!!)
            dialog.setContentView(R.layout.popup_login)
            if (dialog.window != null) {
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            dialog.show()
            dialog.findViewById<TextView>(R.id.okButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v : View?) {
                    dialog.dismiss()
                    startActivity(Intent(activity, LoginActivity::class.java))

                }

            })

            dialog.findViewById<TextView>(R.id.cancelButton).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v : View?) {
                    dialog.dismiss()
                }

            })
        }
    }

    /**
     * Updates a single row's favourite flag by company id; it does nothing before the adapter
     * exists.
     */
    override fun changeFavState(fav : Boolean, companyId : Int) {
        companiesRecyclerAdapter?.changeFavStateWithId(fav, companyId)
    }


    /**
     * Returns null while detached; when attached, the host must be a DashboardActivity, or the
     * cast throws.
     */
    private fun getDashboardActivity() : DashboardActivity? {
        var mainActivity : DashboardActivity? = null
        if (activity != null) {
            mainActivity = activity as DashboardActivity

        }
        return mainActivity
    }

    companion object {
        /**
         * Intent extra key under which the tapped company's id is sent to the details screen.
         */
        const val COMPANY_ID = "Company Id"
        /**
         * Request code used when starting the details screen and matched in onActivityResult.
         */
        const val REQUEST_START_DETAILS = 80

    }
}
