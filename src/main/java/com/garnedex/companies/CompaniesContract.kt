/*
 * Sets the terms between the companies list view and its presenter. The presenter loads pages of
 * companies by page number, page size and an optional search object, and it handles favourite
 * taps. The view shows or appends companies, sets favourite state, asks for login and shows
 * loading.
 */
package com.garnedex.companies

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.SearchObject
import com.garnedex.data.company.CompaniesListResponse
import com.garnedex.data.company.Company

import java.util.ArrayList

interface CompaniesContract {


    interface View : BaseView<Presenter> {
        fun showCompanies(companiesListResponse: CompaniesListResponse )
        fun setFavourite(fav: Boolean, company: Company)
        fun showLoginDialog()
        fun changeFavState(fav: Boolean, id: Int)
        fun updateCompaniesList(companies: ArrayList<Company>)
        fun setLoadingIndicator(isActive: Boolean)
    }

    interface Presenter : BasePresenter {
        fun getCompanies(pageNumber: Int, pageSize: Int, searchObject: SearchObject?)
        fun favouriteClicked(companyId: Int, company: Company, currentFavState: Boolean)
        fun loadMore(pageNumber: Int, pageSize: Int, searchObject: SearchObject?)
        fun getMyCompanyId(): Int
    }
}
