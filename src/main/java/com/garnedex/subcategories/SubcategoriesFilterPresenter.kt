package com.garnedex.subcategories

import com.garnedex.data.syncData.AllFilterData

/**
 * Listens to user actions from the UI ([SubcategoriesFilterFragment]), retrieves the data and updates the
 * UI as required.
 */

class SubcategoriesFilterPresenter(private val view: SubcategoriesFilterContract.View): SubcategoriesFilterContract.Presenter{

    private final val TAG = "SubcategoriesFilterPresenter"

    init{
        // Registers with the view during construction.
        view.setPresenter(this)
    }

    override
    fun getSubcategoriesFromCategory(categoryId: Int) {
        // first throws NoSuchElementException when no category matches. The result is null only
        // when filterData or categories is null.
        val subcategories = AllFilterData.getInstance().filterData?.categories?.first { it.id == categoryId }?.categories
        if (subcategories!=null) view.showSubcategories(subcategories)
    }

    override
    fun start() {
    }


}
