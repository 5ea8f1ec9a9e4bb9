/*
 * Shows the category list inside a landing fragment. A tap stores the chosen category in the
 * shared search object and swaps in a subcategory filter screen. On each resume, onResume creates
 * a presenter if there is none and clears the search filters. It then asks the presenter to load
 * categories, or redraws the cached list; with no network it only shows an alert. The presenter
 * calls back into showCategories and setLoadingIndicator. Because showCategories caches the list,
 * later resumes skip the presenter.
 */
package com.garnedex.categories

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.data.SearchObject
import com.garnedex.data.syncData.Category
import com.garnedex.data.syncData.source.MainDataRepository
import com.garnedex.data.syncData.source.remote.MainDataRemoteDataSource
import com.garnedex.landing.LandingFragment
import com.garnedex.subcategories.SubcategoriesFilterFragment

class CategoriesFragment : BaseFragment(), CategoriesContract.View
{
    private var categoryId: Int? = null

    private val TAG ="CategoriesFragment"
    private var presenter: CategoriesContract.Presenter? = null
    private var subCategoriesFragment: SubcategoriesFilterFragment? = null

    // Cached from the last showCategories call and empty until the first load; while it stays
    // empty, onResume starts the presenter instead of redrawing.
    private var categories: List<Category>  = listOf()
    companion object {
        // Bundle key under which the tapped category id is handed to the subcategory fragment.
        const val CATEGORY_ID="Subcategory Id"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: $this")
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: $this $presenter")
        // The presenter's constructor calls setPresenter, so both that callback and this
        // assignment store the same instance, which is then kept across resumes.
        if (presenter == null)
            presenter = CategoriesPresenter(this, MainDataRepository.getInstance(MainDataRemoteDataSource.getInstance()))
        // Category, subcategory and port filters are cleared on every resume, so coming back here
        // starts a fresh choice.
        resetSearchObject()
        if (isNetworkAvailable())
        {
            if (categories.isEmpty()){
                presenter?.start()
            }
            else
                showCategories(categories)
        }
        else
            showNotConnectedAlert()
    }
    override fun onDestroy() {
        super.onDestroy()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_categories_filter, container, false)

    override fun setLoadingIndicator(isActive: Boolean) {
        if (isActive)
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        else
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }
    override fun setPresenter(presenter: CategoriesContract.Presenter) { this.presenter = presenter }
    override fun showServerErrorMessage() { showServerError() }
    override fun showAuthenticationErrorMessage() { showAuthenticationError() }
    override fun showConnectionErrorMessage() { showConnectionError() }
    override fun showMessage(message: String) { showMessageOf(message) }

    override fun showCategories(categories: List<Category>) {
        Log.d(TAG, "showCategories: $this , $categories")
        this.categories = categories
        val adapter = CategoriesRecyclerAdapter(categories as ArrayList<Category>)
        view?.findViewById<RecyclerView>(R.id.recycler_categories)?.adapter = adapter
        // The id is stored before navigating because startSubcategoriesFragment reads categoryId
        // and does nothing while it is null.
        adapter.setOnCategoryClickListener(object : CategoriesRecyclerAdapter.CategoryClickListener{
            override fun onItemClickListener(categoryId: Int) {
                this@CategoriesFragment.categoryId = categoryId
                setSearchObjectCategoryId()
                startSubcategoriesFragment()
            }
        })
    }

    private fun startSubcategoriesFragment() {
        if (subCategoriesFragment == null)
            subCategoriesFragment = SubcategoriesFilterFragment()
        if (categoryId != null)
        {
            val bundle = Bundle()
            bundle.putInt(CATEGORY_ID, categoryId!!)
            (parentFragment as LandingFragment).replaceFragment(subCategoriesFragment!!,false , bundle)
            // Cleared after the hand-off, so each tap builds a new subcategory fragment instead of
            // reusing one already placed.
            subCategoriesFragment = null
        }
    }

    private fun setSearchObjectCategoryId() {
        SearchObject.getInstance().categoryId = categoryId
    }
    private fun resetSearchObject() {
        SearchObject.getInstance().categoryId = null
        SearchObject.getInstance().subcategoriesIds = ArrayList()
        SearchObject.getInstance().portId = null
    }

}
