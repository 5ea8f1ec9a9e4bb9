package com.garnedex.portsFilter

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar

import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.companies.CompaniesFragment
import com.garnedex.data.SearchObject
import com.garnedex.data.syncData.Port
import com.garnedex.home.HomeFragment

import java.util.ArrayList

/**
 * Last filter step: lists the ports and narrows them by the search text. A tapped port goes into
 * the shared SearchObject and opens the companies list in the home frame.
 */
class PortsFilterFragment : BaseFragment(), PortsFilterContract.View {

    private val TAG = "PortsFilterFragment"

    private var presenter: PortsFilterContract.Presenter? = null

    /**
     * The first list the presenter shows; every search narrows this full list, never a filtered
     * one.
     */
    private var allPorts: ArrayList<Port>? = null

    private var portsAdapter: PortsRecyclerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ports_filter, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view is rebuilt when the user comes back from the companies list, so the adapter
        // and the listeners are attached again each time.
        portsAdapter = PortsRecyclerAdapter(ArrayList())
        portsAdapter!!.setOnPortClickListener(object : PortsRecyclerAdapter.PortClickListener {
            override fun onItemClickListener(portId: Int) {
                SearchObject.getInstance().portId = portId
                startCompaniesFragment()
            }
        })
        view!!.findViewById<RecyclerView>(R.id.recycler_ports)?.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = portsAdapter
        }

        view!!.findViewById<EditText>(R.id.edit_search_port)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Ignored until the full list has arrived.
                allPorts?.let { presenter?.filterPorts(it, s.toString()) }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: $presenter")
        // Loads the full list once; afterwards the current search text is applied to it again.
        if (allPorts == null) {
            presenter?.getAllPorts()
        } else {
            val searchKey = view?.findViewById<EditText>(R.id.edit_search_port)?.text?.toString() ?: ""
            presenter?.filterPorts(allPorts!!, searchKey)
        }
    }

    override fun setLoadingIndicator(isActive: Boolean) {
        if (isActive) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        }
    }

    override fun setPresenter(presenter: PortsFilterContract.Presenter) {
        this.presenter = presenter
    }

    override fun showPorts(ports: ArrayList<Port>) {
        Log.d(TAG, "showPorts: ${ports.size}")
        if (allPorts == null) {
            allPorts = ports
        }
        portsAdapter?.setData(ports)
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
     * This fragment sits in HomeFragment's content frame, which binds the companies presenter when
     * it replaces the fragment. A new list is built for every pick, as its paging starts afresh.
     */
    private fun startCompaniesFragment() {
        hideKeyboardIfShown()
        (parentFragment as HomeFragment).replaceFragment(CompaniesFragment())
    }
}
