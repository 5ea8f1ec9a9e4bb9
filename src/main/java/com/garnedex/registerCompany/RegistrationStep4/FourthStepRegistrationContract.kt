/*
 * Fourth step contract: the presenter takes the full company request to submit, and the view shows
 * loading and either registration or update success.
 */
package com.garnedex.registerCompany.RegistrationStep4

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.company.CreateCompanyRequest

interface FourthStepRegistrationContract {
    interface Presenter : BasePresenter{
        fun updateCompanyData(request: CreateCompanyRequest)
    }
    interface View : BaseView<Presenter> {
        fun setLoadingIndicator(loading : Boolean)
        fun setRegisterSuccess()
        fun setUpdateSuccess()

    }
}
