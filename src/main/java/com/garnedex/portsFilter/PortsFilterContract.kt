/*
 * Contract for port search: the presenter loads every port or filters a given list by a search
 * key, and the view displays the resulting list.
 */
package com.garnedex.portsFilter

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.syncData.Port

import java.util.ArrayList

interface PortsFilterContract {
    interface View : BaseView<Presenter> {
        fun setLoadingIndicator(isActive: Boolean)
        fun showPorts(ports: ArrayList<Port>)
    }

    interface Presenter : BasePresenter {
        fun getAllPorts()
        fun filterPorts(ports: ArrayList<Port>, searchKey: String)
    }
}
