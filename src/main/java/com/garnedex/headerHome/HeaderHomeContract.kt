/*
 * Pairs the header view, which can show a loading state, with its presenter.
 */
package com.garnedex.headerHome

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface HeaderHomeContract {

    interface View: BaseView<Presenter> {
        fun setLoadingIndicator(isActive: Boolean)
    }

    interface Presenter : BasePresenter
}
