/*
 * Landing screen contract: a view with a loading-indicator toggle, and an empty presenter.
 */
package com.garnedex.landing

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface LandingContract {
    interface View : BaseView<Presenter> {
        fun setLoadingIndicator(isActive: Boolean)
    }


    interface Presenter : BasePresenter {

    }
}
