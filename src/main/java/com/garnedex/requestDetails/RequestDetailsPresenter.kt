/*
 * Constructing the presenter registers it with its view; start does nothing.
 */
package com.garnedex.requestDetails

class RequestDetailsPresenter(private val view: RequestDetailsContract.View) : RequestDetailsContract.Presenter {
    init {
        view.setPresenter(this)
    }

    override fun start() {
    }
}
