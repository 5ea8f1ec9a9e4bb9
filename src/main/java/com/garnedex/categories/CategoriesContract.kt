/*
 * Declares the two roles of the category screen: a view that toggles a loading indicator and draws
 * a category list, and a presenter that drives it.
 */
package com.garnedex.categories

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.syncData.Category

interface CategoriesContract {
    interface View: BaseView<Presenter>{
        fun setLoadingIndicator(isActive: Boolean)
        fun showCategories(categories: List<Category>)
    }
    interface Presenter: BasePresenter

}
