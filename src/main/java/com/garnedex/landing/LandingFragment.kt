/*
 * Builds the landing screen from two child frames, a header and a filter area, each holding a
 * fragment paired with a presenter. On creation each frame is either filled with its default
 * fragment (HeaderHomeFragment or CategoriesFragment) or, when the child manager has restored one,
 * given a new presenter for the restored instance. replaceFragment either swaps just the filter
 * frame with a back stack entry or hands the fragment to the parent HomeFragment, which replaces
 * the whole landing screen. clearBackStack, called by HomeFragment after it clears its own stack,
 * drops the filter history.
 */
package com.garnedex.landing

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garnedex.R
import com.garnedex.base.BaseFragment
import com.garnedex.categories.CategoriesFragment
import com.garnedex.categories.CategoriesPresenter
import com.garnedex.data.syncData.source.MainDataRepository
import com.garnedex.data.syncData.source.remote.MainDataRemoteDataSource
import com.garnedex.headerHome.HeaderHomeFragment
import com.garnedex.headerHome.HeaderHomePresenter
import com.garnedex.home.HomeFragment
import com.garnedex.subcategories.SubcategoriesFilterFragment
import com.garnedex.subcategories.SubcategoriesFilterPresenter
import com.garnedex.utils.ActivityUtils

class LandingFragment : BaseFragment(), LandingContract.View {


    private val TAG = "LandingFragment"
    private var categoriesPresenter: CategoriesPresenter? = null
    private var categoriesFragment: CategoriesFragment? = null
    private var headerHomeFragment: HeaderHomeFragment? = null
    private var headerPresenter: HeaderHomePresenter? = null
    private var subCategoriesPresenter: SubcategoriesFilterPresenter? = null
    private var presenter: LandingContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "onCreate: $this")

        // This is checked after super.onCreate has restored any saved child fragments; null means
        // first creation, so the default header is added.
        if (childFragmentManager.findFragmentById(R.id.frame_header) == null) {
            startHeaderFragment()
        } else {
            if (childFragmentManager.findFragmentById(R.id.frame_header) is HeaderHomeFragment) {
                val instance = childFragmentManager.findFragmentById(R.id.frame_header) as HeaderHomeFragment
                headerPresenter = HeaderHomePresenter(instance)
            }
        }

        // The filter frame follows the same restore rule, and it may hold either the categories
        // list or a subcategories filter pushed by replaceFragment.
        if (childFragmentManager.findFragmentById(R.id.frame_filter) == null) {
            startFilterFragment()
        } else {
            // The restored type decides which presenter is built; a fragment of any other type is
            // left without one.
            if (childFragmentManager.findFragmentById(R.id.frame_filter) is CategoriesFragment) {
                val instance = childFragmentManager.findFragmentById(R.id.frame_filter) as CategoriesFragment
                categoriesPresenter = CategoriesPresenter(instance, MainDataRepository.getInstance(MainDataRemoteDataSource.getInstance()))
            } else if (childFragmentManager.findFragmentById(R.id.frame_filter) is SubcategoriesFilterFragment) {
                val fragmentInstance = childFragmentManager.findFragmentById(R.id.frame_filter) as SubcategoriesFilterFragment
                subCategoriesPresenter = SubcategoriesFilterPresenter(fragmentInstance)
            }

        }

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_landing, container, false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun setLoadingIndicator(isActive: Boolean) {
        TODO("not implemented")
    }

    override fun setPresenter(presenter: LandingContract.Presenter) {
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

    override fun showMessage(message: String) {
        showMessageOf(message)
    }


    private fun startHeaderFragment() {
        // The field is reused if it is set; on first creation it is null.
        if (headerHomeFragment == null) {
            headerHomeFragment = HeaderHomeFragment()
        }
        ActivityUtils().replaceFragmentToActivity(
                this.childFragmentManager,
                headerHomeFragment!!,
                R.id.frame_header
        )
        // The presenter is built right after the transaction is requested, as startFilterFragment
        // also does for the categories list.
        headerPresenter = HeaderHomePresenter(headerHomeFragment!!)
    }

    private fun startFilterFragment() {
        if (categoriesFragment == null) {
            categoriesFragment = CategoriesFragment()
        }
        ActivityUtils().replaceFragmentToActivity(
                this.childFragmentManager,
                categoriesFragment!!,
                R.id.frame_filter
        )

        categoriesPresenter =
                CategoriesPresenter(categoriesFragment!!, MainDataRepository.getInstance(MainDataRemoteDataSource.getInstance()))
    }

    /**
     * Routes a new screen. replaceAll true sends it to HomeFragment's content frame, which
     * replaces the whole landing screen including the header. replaceAll false swaps only
     * frame_filter here, with a back stack entry. A null bundle selects the helper overload that
     * takes no bundle.
     */
    fun replaceFragment(fragment: Fragment, replaceAll: Boolean, bundle: Bundle? = null) {

        if (bundle != null) {
            // Precondition: this fragment must be hosted by a HomeFragment, or the parentFragment
            // cast throws.
            if (replaceAll) {

                (parentFragment as HomeFragment).replaceFragment(fragment, bundle)
            } else {
                ActivityUtils().replaceFragmentToActivityBackStack(
                        this.childFragmentManager,
                        fragment,
                        R.id.frame_filter,
                        bundle
                )
            }
        } else {
            if (replaceAll) {

                (parentFragment as HomeFragment).replaceFragment(fragment)
            } else {
                ActivityUtils().replaceFragmentToActivityBackStack(
                        this.childFragmentManager,
                        fragment,
                        R.id.frame_filter
                )
            }
        }

        // This runs for both routes, so a SubcategoriesFilterFragment sent to the parent's frame
        // still gets its presenter here; HomeFragment.replaceFragment wires presenters only for
        // the ports and companies screens.
        if (fragment is SubcategoriesFilterFragment) {
            subCategoriesPresenter = SubcategoriesFilterPresenter(fragment)
        }
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry of this child stack
     * synchronously.
     */
    fun clearBackStack() {
        childFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
