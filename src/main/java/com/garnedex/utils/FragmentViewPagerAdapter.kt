/*
 * A four-page pager adapter that builds each page's fragment on demand, pairs it with a presenter
 * wired to shared repositories, and caches the fragments in an array indexed by page position.
 * getItem fills an empty slot with a new fragment and presenter. instantiateItem stores whatever
 * fragment the base class hands back, including one the FragmentManager restored, and attaches any
 * presenter still missing. destroyItem removes the fragment and empties its slot, so the next
 * getItem for that page starts fresh. The remaining methods forward calls to the cached fragments.
 */
package com.garnedex.utils

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.garnedex.R
import com.garnedex.categories.CategoriesFragment
import com.garnedex.categories.CategoriesPresenter
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.company.source.remote.CompanyRemoteDataSource
import com.garnedex.data.syncData.source.MainDataRepository
import com.garnedex.data.syncData.source.remote.MainDataRemoteDataSource
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.favourites.FavouritesContract
import com.garnedex.favourites.FavouritesFragment
import com.garnedex.favourites.FavouritesPresenter
import com.garnedex.headerHome.HeaderHomePresenter
import com.garnedex.home.HomeFragment
import com.garnedex.home.HomePresenter
import com.garnedex.myAccount.MyAccountFragment
import com.garnedex.myAccount.MyAccountPresenter
import com.garnedex.portsFilter.PortsFilterFragment
import com.garnedex.portsFilter.PortsFilterPresenter
import com.garnedex.setting.SettingFragment
import com.garnedex.setting.SettingPresenter
import com.garnedex.subcategories.SubcategoriesFilterFragment
import com.garnedex.subcategories.SubcategoriesFilterPresenter
import com.garnedex.userProfile.UserProfilePresenter

class FragmentViewPagerAdapter(private val fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private val TAG = "ViewPagerAdapter"
    /**
     * Slot i holds page i's fragment (0 home, 1 favourites, 2 my account, 3 settings); the array's
     * length of 4 is also the page count.
     */
    private var fragments: Array<Fragment?> = arrayOfNulls(4)

    /**
     * Presenters live as long as the adapter; the null checks in instantiateItem use them to avoid
     * building a second presenter for a page that already has one.
     */
    private var homePresenter: HomePresenter? = null
    private var categoriesPresenter: CategoriesPresenter? = null
    private var subcategoriesFilterPresenter: SubcategoriesFilterPresenter? = null
    private var portsFilterPresenter: PortsFilterPresenter? = null
    private var headerHomePresenter: HeaderHomePresenter? = null
    private var favouritesPresenter: FavouritesPresenter? = null
    private var myAccountPresenter: MyAccountPresenter? = null
    private var settingPresenter: SettingPresenter? = null
    private var userProfilePresenter: UserProfilePresenter? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base class either returns a fragment the FragmentManager already holds, such as one
        // restored from saved state, or calls getItem; in both cases the slot is updated so the
        // forwarding methods reach the live fragment.
        val fragment = super.instantiateItem(container, position) as Fragment
        this.fragments[position] = fragment
        if (position == 0) {
            // After getItem this is already set, so this branch matters for restored fragments
            // that skipped getItem; the cast throws if slot 0 holds another type.
            if (homePresenter == null) {
                homePresenter = HomePresenter(
                        fragments[position] as HomeFragment)
            }
            // This frame can hold either filter fragment type, and a new presenter is attached
            // each time page 0 is instantiated, replacing the previous one.
            val filterFragment = fragmentManager.findFragmentById(R.id.frame_filter)
            if (filterFragment != null) {
                if (filterFragment is CategoriesFragment) {
                    categoriesPresenter = CategoriesPresenter(
                            filterFragment, MainDataRepository.getInstance(MainDataRemoteDataSource.getInstance()))
                } else if (filterFragment is SubcategoriesFilterFragment) {
                    subcategoriesFilterPresenter = SubcategoriesFilterPresenter(
                            filterFragment)
                }
            }

            // Only a ports filter in the home content frame gets a presenter; any other fragment
            // there is left alone.
            val homeContentFragment = fragmentManager.findFragmentById(R.id.contentFrameHome)
            if (homeContentFragment is PortsFilterFragment) {
                portsFilterPresenter = PortsFilterPresenter(
                        homeContentFragment)
            }
        } else if (position == 1) {
            if (favouritesPresenter == null) {
                favouritesPresenter = FavouritesPresenter(
                        fragments[position] as FavouritesFragment,
                        UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())),
                        CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance()))
            }
        } else if (position == 2) {
            if (myAccountPresenter == null) {
                myAccountPresenter = MyAccountPresenter(
                        fragments[position] as MyAccountFragment,
                        UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
            }
        } else if (position == 3) {
            if (settingPresenter == null) {
                settingPresenter = SettingPresenter(
                        fragments[position] as SettingFragment,
                        UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
            }
        }
        return fragment
    }

    override fun getCount(): Int {
        return this.fragments.size
    }

    override fun isViewFromObject(view: View, fragment: Any): Boolean {
        return (fragment as Fragment).view === view
    }

    @SuppressLint("Assert")
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Valid positions are 0 to 3; when assertions are off, an out-of-range index fails on the
        // array access below instead.
        assert(position >= 0 && position < fragments.size)

        val transaction = fragmentManager.beginTransaction()

        val fragment = fragments[position]
        // The !! throws if this page's slot is already empty.
        transaction.remove(fragment!!)
        transaction.commit()

        // Emptying the slot makes getItem build a new fragment and presenter. For example, after
        // destroyItem(1), getItem(1) creates a new FavouritesFragment and replaces
        // favouritesPresenter, so instantiateItem then skips its own null-guarded construction.
        fragments[position] = null
    }

    @SuppressLint("Assert")
    override fun getItem(position: Int): Fragment? {
        assert(position >= 0 && position < fragments.size)
        Log.d("getItem::", "")
        Log.d("getItem::", "" + position)
        run {
            // A cached fragment is returned as it is and keeps its presenter; positions outside 0
            // to 3 create nothing and return null.
            if (fragments[position] == null) {
                if (position == 0) {
                    val homeFragment = HomeFragment()
                    homePresenter = HomePresenter(homeFragment)
                    fragments[0] = homeFragment
                } else if (position == 1) {
                    val favouritesFragment = FavouritesFragment()
                    favouritesPresenter = FavouritesPresenter(
                            favouritesFragment,
                            UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())),
                            CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance()))
                    fragments[1] = favouritesFragment
                } else if (position == 2) {
                    val myAccountFragment = MyAccountFragment()
                    myAccountPresenter = MyAccountPresenter(myAccountFragment,
                            UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
                    fragments[2] = myAccountFragment
                } else if (position == 3) {
                    val settingFragment = SettingFragment()
                    settingPresenter = SettingPresenter(settingFragment,
                            UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())))
                    fragments[3] = settingFragment
                }
            }
            return fragments[position]
        }
    }

    /**
     * Page 1 must be instantiated; an empty slot makes this cast throw.
     */
    fun refreshFavorites() {
        (this.fragments[1] as FavouritesContract.View).refreshFavorites()
    }

    /**
     * The result is passed on only if that page's fragment is cached; otherwise it is dropped
     * after logging.
     */
    fun onActivityResult(position: Int, requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult: ")
        Log.d(TAG, "onActivityResult: " + this.fragments[position])
        if (this.fragments[position] != null) {
            this.fragments[position]!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * This does nothing unless the home page's fragment is cached.
     */
    fun clearBackStack() {
        if (this.fragments[0] != null) {
            (this.fragments[0] as HomeFragment).clearBackStack()
        }
    }
}
