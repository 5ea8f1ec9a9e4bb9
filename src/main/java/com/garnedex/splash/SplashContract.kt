/*
 * Pairs the splash presenter with a view that adds only dashboard navigation to its base.
 */
package com.garnedex.splash

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface SplashContract {

    interface Presenter: BasePresenter{

    }

    interface View: BaseView<Presenter>{
        fun navigateToDashboard()
    }
}
