/*
 * Home screen contract: the view adds a loading-indicator toggle, the presenter nothing more.
 */
package com.garnedex.home

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface HomeContract {
    interface View : BaseView<Presenter> {
        fun setLoadingIndicator(isActive: Boolean)
    }


    interface Presenter : BasePresenter {

    }
}
