/*
 * Pairs a presenter that looks up one category's subcategories by id with a view that lists them
 * and can toggle a loading indicator.
 */
package com.garnedex.subcategories

import com.garnedex.base.BasePresenter
import com.garnedex.base.BaseView
import com.garnedex.data.syncData.Category

interface SubcategoriesFilterContract {

    interface Presenter: BasePresenter{
        fun getSubcategoriesFromCategory(categoryId: Int)
    }

    interface View: BaseView<Presenter>{
        fun setLoadingIndicator(isActive: Boolean)
        fun showSubcategories(subcategories: List<Category>)
    }
}
