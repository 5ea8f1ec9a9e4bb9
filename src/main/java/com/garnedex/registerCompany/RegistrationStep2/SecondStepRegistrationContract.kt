/*
 * Second registration step contract: the presenter receives fax and description on Next, and the
 * view carries them forward.
 */
package com.garnedex.registerCompany.RegistrationStep2

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView

interface SecondStepRegistrationContract {
    interface Presenter : BasePresenter {
        fun nextButtonClicked(fax: String, description: String)
    }

    interface View : BaseView<Presenter> {
        fun navigateToNextStep(fax: String, description: String)
    }
}
