/*
 * Presenter for the third registration step; it only attaches itself to the view when constructed.
 */
package com.garnedex.registerCompany.RegistrationStep3

class ThirdStepRegistrationPresenter(
        private val view: ThirdStepRegistrationContract.View
) : ThirdStepRegistrationContract.Presenter {
    private val TAG = "ThirdStepRegistrationPresenter"
    init {
        view.setPresenter(this)
    }

    override fun start() {
    }
}
