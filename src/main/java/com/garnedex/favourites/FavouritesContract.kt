/*
 * Declares the contract between the favourites screen and its presenter: the view renders lists,
 * removals and loading state, and the presenter checks login, loads favourites and handles
 * favourite toggles.
 */
package com.garnedex.favourites

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.company.Company

interface FavouritesContract {
    interface View : BaseView<Presenter> {
        fun showFavourites(favourites: List<Company>)

        fun removeFavourite(company: Company)

        fun setLoadingIndicator(isActive: Boolean)

        fun refreshFavorites()
    }

    interface Presenter : BasePresenter {

        fun isUserLoggedIn(): Boolean

        fun getFavourites()

        fun favouriteClicked(companyId: Int, company: Company, currentFavState: Boolean)
    }
}
