/*
 * Lets the user tick subcategories of the category whose id comes in the fragment arguments. On
 * resume it makes sure a presenter exists and asks for the subcategories only while none are
 * loaded. The presenter answers through showSubcategories, which builds the adapter and keeps the
 * checked ids in step with item clicks. Next rejects an empty selection by showing an error and
 * scrolling up. Otherwise it saves the ids in the SearchObject singleton and asks the parent
 * LandingFragment to show a ports filter fragment, the same instance each time.
 */
package com.garnedex.subcategories

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.data.SearchObject
import com.garnedex.data.syncData.Category
import com.garnedex.landing.LandingFragment
import com.garnedex.portsFilter.PortsFilterFragment

class SubcategoriesFilterFragment: BaseFragment(), SubcategoriesFilterContract.View {

    private final val TAG = "SubcategoriesFilterF"
    private var categoryId: Int? = null
    private var presenter: SubcategoriesFilterContract.Presenter? = null

    private var savedSubcategoriesIds = arrayListOf<Int>()
    /**
     * Ids the user has ticked. They live as long as this fragment instance, so the selection
     * outlasts view recreation.
     */
    private var checkedSubcategoriesIds = arrayListOf<Int>()

    /**
     * Stays empty until the presenter delivers data. onResume uses that emptiness to decide
     * whether to fetch, so coming back to this screen does not refetch.
     */
    private var subcategories = listOf<Category>()
    private var recyclerAdapter: SubcategoriesRecyclerAdapter? = null
    private var portsFilterFragment: PortsFilterFragment? = null

    companion object {
        const val CATEGORY_ID = "Subcategory Id"
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: $this")
        // Null only when no arguments bundle is set. A bundle without the key yields 0, which is
        // then requested as an ordinary id.
        categoryId = arguments?.getInt(CATEGORY_ID)
    }

    override
    fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: $presenter")
        if(presenter == null){
            // The presenter's init block calls setPresenter, which also assigns this field.
            presenter = SubcategoriesFilterPresenter(this)
        }

        if(categoryId!=null && subcategories.isEmpty())
            presenter?.getSubcategoriesFromCategory(categoryId!!)

        // Reattaches the adapter to a newly inflated list after the view was recreated. The
        // adapter is still null before the first delivery.
        view!!.findViewById<RecyclerView>(R.id.recycler_subcategories)?.adapter = recyclerAdapter

        view!!.findViewById<Button>(R.id.btn_next)?.setOnClickListener {
            nextBtnClickListener()
        }
        view!!.findViewById<Button>(R.id.btn_previous)?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override
    fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Turning nested scrolling off lets the list scroll together with the enclosing
        // NestedScrollView instead of on its own.
        view!!.findViewById<RecyclerView>(R.id.recycler_subcategories).isNestedScrollingEnabled = false
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subcategories_filter, container, false)
    }

    override
    fun setLoadingIndicator(isActive: Boolean) {
        TODO("not implemented")
    }

    override
    fun setPresenter(presenter: SubcategoriesFilterContract.Presenter) {
        this.presenter = presenter
    }

    override fun showServerErrorMessage() {
        showServerError()
    }

    override fun showAuthenticationErrorMessage() {
        showAuthenticationError()
    }

    override fun showConnectionErrorMessage() {
        showConnectionError()
    }

    override
    fun showMessage(message: String) {
        showMessageOf(message)
    }


    override
    fun showSubcategories(subcategories: List<Category>) {
        Log.d(TAG, "showSubcategories: $subcategories")

        // A reply arriving after detach is dropped, since the view lookups below would fail.
        if(activity!=null){
            this.subcategories = subcategories
            // The cast requires the delivered list to be an ArrayList at runtime.
            recyclerAdapter = SubcategoriesRecyclerAdapter(subcategories as ArrayList<Category>, checkedSubcategoriesIds)
            view!!.findViewById<RecyclerView>(R.id.recycler_subcategories)?.adapter = recyclerAdapter

            recyclerAdapter!!.setOnSubcategoryClickListener(object:
                    SubcategoriesRecyclerAdapter.SubcategoryClickListener{

                override
                fun onItemClickListener(subcategoryId: Int, add: Boolean) {
                    if(add){
                        checkedSubcategoriesIds.add(subcategoryId)
                    } else {
                        // Removes by value, because Kotlin names the index form removeAt. If an id
                        // was added twice, only its first occurrence goes.
                        checkedSubcategoriesIds.remove(subcategoryId)
                    }
                    // Clicking id 7 twice first gives [7], then []. Each time the adapter gets the
                    // updated list.
                    recyclerAdapter!!.selectedSubcategories = checkedSubcategoriesIds
                }
            })
        }
    }

    private fun nextBtnClickListener() {
        // With nothing ticked, the error text is shown and the scroll view moves back to the top
        // of relLayout1, where the error appears.
        if(checkedSubcategoriesIds.isEmpty()){
            view?.findViewById<TextView>(R.id.text_subcategories_error)?.visibility = View.VISIBLE
            view?.findViewById<NestedScrollView>(R.id.nestedScrollView)!!.smoothScrollTo(0,
                    view?.findViewById<RelativeLayout>(R.id.relLayout1)!!.top)
        } else {
            view?.findViewById<TextView>(R.id.text_subcategories_error)?.visibility = View.GONE
            SearchObject.getInstance().subcategoriesIds = checkedSubcategoriesIds
            startPortsFilterFragment()
        }
    }

    /**
     * The fragment must be hosted inside a LandingFragment, since the parent is cast to that type
     * before replaceFragment is called.
     */
    private fun startPortsFilterFragment() {
        if(portsFilterFragment == null)
            portsFilterFragment =
                    PortsFilterFragment()

        (parentFragment as LandingFragment).replaceFragment(portsFilterFragment!!,true)
    }
}
