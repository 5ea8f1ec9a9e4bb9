/*
 * Declares the forgot-password view, which toggles loading and reacts to success, and the
 * presenter, which sends a reset link.
 */
package com.garnedex.login.forgot

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface ForgotPasswordContract{
    interface View : BaseView<Presenter> {
        fun setLoadingIndicator(loading: Boolean)
        fun forgotPasswordSuccess()
    }

    interface Presenter: BasePresenter{
        fun sendResetLink(email: String)
    }
}
