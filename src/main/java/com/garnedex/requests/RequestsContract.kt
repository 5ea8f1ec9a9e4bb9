/*
 * Pairs the request list view with its presenter: the presenter fetches requests by type and
 * pushes them, plus loading state, to the view.
 */
package com.garnedex.requests

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.company.Request
import com.garnedex.data.company.RequestType

interface RequestsContract {
    interface View : BaseView<Presenter> {

        fun showRequests(requests: List<Request>)

        fun setLoadingIndicator(loading: Boolean)

    }

    interface Presenter : BasePresenter {

        fun getRequests(requestType: RequestType)

    }
}
