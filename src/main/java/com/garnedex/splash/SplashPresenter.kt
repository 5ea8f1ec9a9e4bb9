/*
 * Loads the main data once start is called. On success it stores the data in the AllData singleton
 * and sends the view to the dashboard. Each kind of failure is routed to the matching message
 * method on the view, so the splash screen stays put on any error. The view and repository come in
 * through the constructor, and the presenter registers itself with the view straight away.
 */
package com.garnedex.splash

import com.garnedex.data.syncData.AllData
import com.garnedex.data.syncData.MainData
import com.garnedex.data.syncData.source.MainDataDataSource
import com.garnedex.data.syncData.source.MainDataRepository

/**
 * Listens to user actions from the UI ([SplashFragment]), retrieves the data and updates the
 * UI as required.
 */

class SplashPresenter(private val view: SplashContract.View, private val mainDataRepository: MainDataRepository): SplashContract.Presenter {

    private final val TAG = "SplashPresenter"

    /**
     * Registering here means callers never need to call setPresenter themselves.
     */
    init {
        view.setPresenter(this)
    }

    override
    fun start() {
        mainDataRepository.getMainData(object : MainDataDataSource.MainDataCallback{

            override
            fun onSuccess(data: MainData) {
                // The data is stored before navigating, so it is already in the singleton when the
                // dashboard is asked to open.
                AllData.getInstance().mainData = data
                view.navigateToDashboard()
            }

            override
            fun onServerError() {
                view.showServerErrorMessage()
            }

            override
            fun onConnectionError() {
                view.showConnectionErrorMessage()
            }

            override
            fun onAuthenticationError() {
                view.showAuthenticationErrorMessage()
            }

            override
            fun onCustomError(message: String) {
                // The repository's message is shown as is, with no mapping or fallback text.
                view.showMessage(message)
            }
        })
    }

}
