/*
 * Shows the requests of the hosting RequestsActivity's type in a RecyclerView and opens
 * RequestDetailsActivity when one is tapped. The presenter, injected through setPresenter, is
 * asked for requests in onResume and answers through showRequests and setLoadingIndicator. Each
 * showRequests call replaces the held list and builds a fresh layout manager and adapter.
 */
package com.garnedex.requests

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.data.company.Request
import com.garnedex.requestDetails.RequestDetailsActivity
import com.garnedex.utils.gone
import com.garnedex.utils.isEmptyList
import com.garnedex.utils.show
import kotlinx.android.synthetic.main.fragment_requests.*

class RequestsFragment : BaseFragment(), RequestsContract.View {

    // Must be assigned through setPresenter before onResume, or reading the lateinit property
    // throws.
    private lateinit var presenter: RequestsContract.Presenter

    private var requestList = emptyList<Request>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_requests, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Fetching only while the list is empty keeps a return from the details screen from
        // reloading; a load that returned no requests is retried on every resume.
        if (requestList.isEmpty())
            presenter.getRequests(getRequestActivity()!!.requestType)
    }

    override fun showRequests(requests: List<Request>) {
        Log.d(TAG, "showRequests: $requests ")

        // A result that arrives while the fragment has no activity is dropped, since both the
        // adapter and the type lookup need it.
        if (activity != null) {

            requestList = requests

            txtNoItems.isEmptyList(requestList)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            val adapter = RequestAdapter(requestList, activity, getCurrentLocale(), getRequestActivity()!!.requestType)
            recyclerView.adapter = adapter

            adapter.setItemListener(object : RequestAdapter.ItemListener {
                override fun onItemClicked(request: Request) {

                    Log.d(TAG, "onItemClicked: $request")

                    // The tapped request and the current request type are passed on in the details
                    // screen's intent.
                    startActivity(RequestDetailsActivity.newIntent(activity, request, getRequestActivity()!!.requestType))

                }

            })

        }
    }

    override fun setLoadingIndicator(loading: Boolean) {
        if (loading) progressBar?.show() else progressBar?.gone()
    }

    override fun setPresenter(presenter: RequestsContract.Presenter) {
        Log.d(TAG, "setPresenter: $presenter")
        this.presenter = presenter
    }

    override fun showServerErrorMessage() = showServerError()

    override fun showAuthenticationErrorMessage() = showAuthenticationError()

    override fun showConnectionErrorMessage() = showConnectionError()

    override fun showMessage(message: String) = showMessageOf(message)

    // Null when detached; the callers above apply !!, so they must run only while the fragment is
    // attached to a RequestsActivity.
    private fun getRequestActivity(): RequestsActivity? = activity as RequestsActivity?

    companion object {
        private const val TAG = "RequestsFragment"
    }

}
