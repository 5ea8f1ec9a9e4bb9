/*
 * Pairs the settings view, which shows loading, with a presenter that reports login state and logs
 * out.
 */
package com.garnedex.setting

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface SettingContract {
    interface View : BaseView<Presenter> {

        fun setLoadingIndicator(isActive: Boolean)

    }

    interface Presenter : BasePresenter {

        fun logout()

        fun isUserLoggedIn(): Boolean

    }
}
