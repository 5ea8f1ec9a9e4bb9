/*
 * Landing presenter that registers itself with its view through setPresenter in init.
 */
package com.garnedex.landing

class LandingPresenter(private val view: LandingContract.View) : LandingContract.Presenter {


    private val TAG = "LandingPresenter"


    init {
        view.setPresenter(this)
    }

    override fun start() {
        TODO("not implemented")
    }

}
