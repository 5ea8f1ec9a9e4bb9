/*
 * Connects the favourites view to the user and company repositories: it checks login, loads the
 * favourites list and deletes favourites on request. Constructing it registers it with the view,
 * which may trigger an immediate load through setPresenter. Repository callbacks are turned into
 * view calls, and each load outcome first hides the loading indicator.
 */
package com.garnedex.favourites

import com.garnedex.data.company.Company
import com.garnedex.data.company.source.CompanyDataSource
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.UserRepository

/**
 * Listens to user actions from the UI ([FavouritesFragment]), retrieves the data and updates the
 * UI as required.
 */
class FavouritesPresenter(
         private val view: FavouritesContract.View,
         private val userRepository: UserRepository,
         private val companyRepository: CompanyRepository
): FavouritesContract.Presenter {
    
    private val TAG = "FavouritesPresenter"
    
    init {
        // Runs during construction, so the view can call back into this presenter before the
        // constructor returns. The repositories are already assigned by then because they are
        // constructor properties.
        view.setPresenter(this)
    }

    override fun start() {
        TODO("not implemented")
    }

    override fun isUserLoggedIn(): Boolean {
        return userRepository.isLogin()
    }

    override fun getFavourites() {
        // Without a token nothing happens: no loading indicator is shown and the view keeps its
        // current contents.
        userRepository.userToken?.let {
            view.setLoadingIndicator(true)
            companyRepository.getFavourites(it, object : CompanyDataSource.CompanyListCallback {
                override fun onSuccess(companies: List<Company>) {
                    view.setLoadingIndicator(false)
                    view.showFavourites(companies)
                }

                override fun onServerError() {
                    view.setLoadingIndicator(false)
                    view.showServerErrorMessage()
                }

                override fun onConnectionError() {
                    view.setLoadingIndicator(false)
                    view.showConnectionErrorMessage()
                }

                override fun onAuthenticationError() {
                    view.setLoadingIndicator(false)
                    view.showAuthenticationErrorMessage()
                }

                override fun onCustomError(message: String) {
                    view.setLoadingIndicator(false)
                    view.showMessage(message)
                }

            })
        }
    }

    override fun favouriteClicked(companyId: Int, company: Company, currentFavState: Boolean) {
        if(userRepository.isLogin()) {
            // Relies on isLogin implying a non-null token, since !! throws otherwise. On success
            // the view drops the row and broadcasts the removal; failures are reported without
            // touching the loading indicator, which this path never shows.
            companyRepository.deleteFavourite(userRepository.userToken!!, companyId, object : UserDataSource.BasicCallback {
                override fun onSuccess() {
                    view.removeFavourite(company)
                }

                override fun onServerError() {
                    view.showServerErrorMessage()
                }

                override fun onConnectionError() {
                    view.showConnectionErrorMessage()
                }

                override fun onAuthenticationError() {
                    view.showAuthenticationErrorMessage()
                }

                override fun onCustomError(message: String) {
                    view.showMessage(message)
                }

            })
        }

    }


}
