package com.garnedex.registerCompany.RegistrationStep3

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

/**
 * This specifies the contract between the view and the presenter.
 */
interface ThirdStepRegistrationContract {

    /**
     * Neither interface adds members; only BasePresenter and BaseView apply.
     */
    interface Presenter : BasePresenter

    interface View : BaseView<Presenter>
}
