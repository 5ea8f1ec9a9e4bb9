/*
 * Home presenter that registers itself with its view through setPresenter when constructed.
 */
package com.garnedex.home

class HomePresenter(private val view: HomeContract.View) : HomeContract.Presenter {


    private val TAG = "HomePresenter"


    init {
        view.setPresenter(this)
    }

    override fun start() {
        TODO("not implemented")
    }

}
