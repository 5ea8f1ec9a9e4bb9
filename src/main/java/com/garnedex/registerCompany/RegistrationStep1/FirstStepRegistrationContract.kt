/*
 * Declares the view and presenter pair for the first registration step. The view reports field
 * errors, moves to the next step and shows fetched user data. The presenter receives the entered
 * fields along with the shared request object.
 */
package com.garnedex.registerCompany.RegistrationStep1

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.company.CreateCompanyRequest
import com.garnedex.data.user.User

interface FirstStepRegistrationContract {
    interface View : BaseView<Presenter> {
        fun navigateToNextStep()
        fun showError(validation: Validation)
        fun showUserInfo(user: User)

    }

    interface Presenter : BasePresenter {
        fun nextButtonClicked(name: String,
                              email: String,
                              address: String,
                              phone: String, countryCode: String, request: CreateCompanyRequest)
    }

    /**
     * Each constant marks one failed field. The fragment switches on the constant itself and does
     * not read id.
     */
    enum class Validation(val id: Int) {
        EMPTY_EMAIL(1),
        NOT_VALID_EMAIL(2),
        EMPTY_NAME(3),
        EMPTY_ADDRESS(4),
        EMPTY_PHONE(5)
    }
}
