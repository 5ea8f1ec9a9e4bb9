/*
 * Presenter for the header view; constructing it registers itself with that view through
 * setPresenter.
 */
package com.garnedex.headerHome

class HeaderHomePresenter(private val view: HeaderHomeContract.View) : HeaderHomeContract.Presenter {


    private val TAG = "HeaderHomePresenter"


    init {
        view.setPresenter(this)
    }

    override fun start() {
        TODO("not implemented")
    }
}
