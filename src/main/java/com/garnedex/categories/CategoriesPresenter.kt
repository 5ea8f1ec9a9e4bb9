/*
 * Supplies categories to the view. It reuses filter data held in the AllFilterData singleton when
 * present, and otherwise fetches it through the repository. A successful fetch is stored in that
 * singleton, so later starts skip the network.
 */
package com.garnedex.categories

import com.garnedex.data.syncData.AllFilterData
import com.garnedex.data.syncData.FilterData
import com.garnedex.data.syncData.source.MainDataDataSource
import com.garnedex.data.syncData.source.MainDataRepository

class CategoriesPresenter(
        private val view: CategoriesContract.View,
        private val mainDataRepository: MainDataRepository) : CategoriesContract.Presenter {
    private val TAG = "CategoriesPresenter"
    /**
     * Registers itself with the view on construction, so the view gets this presenter without a
     * separate call.
     */
    init {view.setPresenter(this)}
    override fun start() {
        if (AllFilterData.getInstance().filterData != null){
            val categories = AllFilterData.getInstance().filterData?.categories
            // If cached filter data has no categories, nothing is shown and no fetch is tried.
            if (categories != null)
                view.showCategories(categories)
        } else{
            view.setLoadingIndicator(true)
            mainDataRepository.getFilterData(object : MainDataDataSource.FilterDataCallback {
                // Every callback ends by hiding the loading indicator, so the spinner shown above
                // goes away on success and on each kind of error.
                override fun onSuccess(filterData: FilterData) {
                    AllFilterData.getInstance().filterData = filterData
                    if (filterData.categories != null)
                        view.showCategories(filterData.categories!!)
                    view.setLoadingIndicator(false)
                }
                override fun onServerError() {
                    view.showServerErrorMessage()
                    view.setLoadingIndicator(false)
                }
                override fun onConnectionError() {
                    view.showConnectionErrorMessage()
                    view.setLoadingIndicator(false)
                }
                override fun onAuthenticationError() {
                    view.showAuthenticationErrorMessage()
                    view.setLoadingIndicator(false)
                }
                override fun onCustomError(message: String) {
                    view.showMessage(message)
                    view.setLoadingIndicator(false)
                }
            })
        }
    }
}
