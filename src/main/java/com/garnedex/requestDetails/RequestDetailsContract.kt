/*
 * Pairs the request details view and presenter, adding nothing beyond their base contracts.
 */
package com.garnedex.requestDetails

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface RequestDetailsContract {
    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter
}
