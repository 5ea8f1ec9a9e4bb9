package com.garnedex.portsFilter

import android.util.Log

import com.garnedex.data.syncData.AllFilterData
import com.garnedex.data.syncData.Port

import java.util.ArrayList

class PortsFilterPresenter(private val view: PortsFilterContract.View) :
    PortsFilterContract.Presenter {

    init {
        view.setPresenter(this)
    }

    override fun getAllPorts() {
        Log.d(TAG, "getAllPorts: ")
        // Ports come from the cached filter data in the AllFilterData singleton. While that data
        // or its port list is missing, nothing is shown and the next resume asks again.
        val allPorts: List<Port>? = AllFilterData.getInstance().filterData?.ports
        allPorts?.let { view.showPorts(it as java.util.ArrayList<Port>) }
    }

    override fun filterPorts(ports: ArrayList<Port>, searchKey: String) {
        Log.d(TAG, "filterPorts: $searchKey ")
        // A port matches when either its name or its country contains the key
        val filteredPorts: ArrayList<Port> = ports.filter {
            (it.portName != null && it.portName?.contains(searchKey, ignoreCase = true)!!) ||
                    (it.countryName != null && it.countryName?.contains(searchKey, ignoreCase = true)!!)
        } as ArrayList<Port>
        // The result goes to the view rather than being returned, and the input list is left
        // unchanged.
        view.showPorts(filteredPorts)

    }

    override fun start() {

    }

    private val TAG: String = "PortsFilterPresenter"
}
