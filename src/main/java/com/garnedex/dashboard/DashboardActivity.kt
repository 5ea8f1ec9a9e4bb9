/*
 * Runs a dashboard screen of four swipeable pages from FragmentViewPagerAdapter, linked to a
 * TabLayout in which each tab shows an inflated icon-and-title view. onCreate works in a fixed
 * order: it inflates the four tab views, attaches the adapter, builds the tabs from the pager,
 * then finds, fills and attaches the tab views and finally adds the selection listener. Each step
 * needs the one before it, because tabs exist only after setupWithViewPager and icons can be set
 * only once they have been found. tabPosition is the shared state: the listener writes it, and
 * result routing and back handling read it.
 */
package com.garnedex.dashboard

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.companyDetails.CompanyDetailsActivity
import com.garnedex.utils.FragmentViewPagerAdapter

class DashboardActivity : BaseActivity() {

    private val TAG = "DashboardActivity"

    var adapter: FragmentViewPagerAdapter? = null
    /**
     * When true, the next selection of the second tab calls adapter.refreshFavorites() once, and
     * the flag is then reset to false.
     */
    var favChanged: Boolean = false


    var tab1: TabLayout.Tab? = null
    var tab2: TabLayout.Tab? = null
    var tab3: TabLayout.Tab? = null
    var tab4: TabLayout.Tab? = null


    var view1: View? = null
    var view2: View? = null
    var view3: View? = null
    var view4: View? = null

    var icon1: ImageView? = null
    var icon2: ImageView? = null
    var icon3: ImageView? = null
    var icon4: ImageView? = null
    var title1: TextView? = null
    var title2: TextView? = null
    var title3: TextView? = null
    var title4: TextView? = null

    /**
     * Index of the selected tab, 0 to 3, starting at 0; it picks the initial page, the highlighted
     * icon, which page gets activity results and whether back pops nested fragments.
     */
    var tabPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)


        // Each tab needs its own instance because a view can have only one parent; a null parent
        // leaves the views free to be attached later as tab custom views.
        view1 = layoutInflater.inflate(R.layout.custom_tab, null)
        view2 = layoutInflater.inflate(R.layout.custom_tab, null)
        view3 = layoutInflater.inflate(R.layout.custom_tab, null)
        view4 = layoutInflater.inflate(R.layout.custom_tab, null)

        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        setupViewPager(viewPager)

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        // Creates one tab per adapter page, so it must run after setupViewPager and before
        // setTabsViews reads the tabs.
        tabLayout?.setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))
        // The listener is not registered yet at this point, so the initial page gets its
        // highlighted icon from initializeTabsIcons rather than from onTabSelected.
        findViewById<ViewPager>(R.id.viewpager).currentItem = tabPosition


        setTabsViews()
        initializeTabsIcons()
        setupTabSelectListener()
    }


    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }


    override fun onResume() {
        super.onResume()
    }

    private fun setupViewPager(viewPager: ViewPager) {
        adapter = FragmentViewPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        if (adapter?.count != null) {
            // A limit equal to the page count keeps every page alive while another is shown; with
            // 4 pages the limit is 4, so no tab's fragments or back stack are destroyed when
            // swiping.
            viewPager.offscreenPageLimit = adapter?.count!!
        }
    }

    private fun setTabsViews() {
        // getTabAt returns null for an index beyond the tab count; that tab's field stays null and
        // every later safe call on it does nothing.
        tab1 = findViewById<TabLayout>(R.id.tabs).getTabAt(0)
        tab2 = findViewById<TabLayout>(R.id.tabs).getTabAt(1)
        tab3 = findViewById<TabLayout>(R.id.tabs).getTabAt(2)
        tab4 = findViewById<TabLayout>(R.id.tabs).getTabAt(3)

        icon1 = view1?.findViewById(R.id.tab_icon)
        icon2 = view2?.findViewById(R.id.tab_icon)
        icon3 = view3?.findViewById(R.id.tab_icon)
        icon4 = view4?.findViewById(R.id.tab_icon)
        title1 = view1?.findViewById(R.id.tab_title)
        title2 = view2?.findViewById(R.id.tab_title)
        title3 = view3?.findViewById(R.id.tab_title)
        title4 = view4?.findViewById(R.id.tab_title)
    }

    // Sets the tab titles and highlights the icon of the current tab.
    private fun initializeTabsIcons() {
        title1?.text = getString(R.string.home)
        title2?.text = getString(R.string.my_favourite)
        title3?.text = getString(R.string.my_account)
        title4?.text = getString(R.string.settings)

     // Exactly one branch gives its tab the active drawable. For example, tabPosition 2 sets
     // avatar_fill on the third icon and plain drawables on the rest. A value outside 0 to 3
     // attaches no custom views at all.
     if (tabPosition == 0) {
         icon1?.setBackgroundResource(R.drawable.home_active_fill)
         tab1?.customView = view1

         icon2?.setBackgroundResource(R.drawable.star)
         tab2?.customView = view2

         icon3?.setBackgroundResource(R.drawable.avatar)
         tab3?.customView = view3

         icon4?.setBackgroundResource(R.drawable.settings)
         tab4?.customView = view4

      }
     else if (tabPosition == 1) {
         icon1?.setBackgroundResource(R.drawable.home)
         tab1?.customView = view1

         icon2?.setBackgroundResource(R.drawable.star_filled)
         tab2?.customView = view2

         icon3?.setBackgroundResource(R.drawable.avatar)
         tab3?.customView = view3

         icon4?.setBackgroundResource(R.drawable.settings)
         tab4?.customView = view4

     }
     else if (tabPosition == 2) {
         icon1?.setBackgroundResource(R.drawable.home)
         tab1?.customView = view1

         icon2?.setBackgroundResource(R.drawable.star)
         tab2?.customView = view2

         icon3?.setBackgroundResource(R.drawable.avatar_fill)
         tab3?.customView = view3

         icon4?.setBackgroundResource(R.drawable.settings)
         tab4?.customView = view4

     }
     else if (tabPosition == 3) {
         icon1?.setBackgroundResource(R.drawable.home)
         tab1?.customView = view1

         icon2?.setBackgroundResource(R.drawable.star)
         tab2?.customView = view2

         icon3?.setBackgroundResource(R.drawable.avatar)
         tab3?.customView = view3

         icon4?.setBackgroundResource(R.drawable.settings_blue)
         tab4?.customView = view4

     }
    }

    private fun setupTabSelectListener() {
        val listener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs are matched by identity against the stored tab fields. A tab that has no
                // custom view attached is ignored.
                if (tab.customView != null) {
                    if (tab1 == tab) {
                        icon1?.setBackgroundResource(R.drawable.home_active_fill)
                        tab1?.setCustomView(tab1?.customView)
                        tabPosition = 0
                    } else if (tab2 == tab) {
                        icon2?.setBackgroundResource(R.drawable.star_filled)
                        tab2?.setCustomView(tab2?.customView)
                        tabPosition = 1


                        // A pending favourites refresh is delayed until that tab is shown, and the
                        // reset keeps later selections from reloading it again.
                        if(favChanged) {
                            adapter?.refreshFavorites()
                            favChanged = false
                        }
                    } else if (tab3 == tab) {
                        icon3?.setBackgroundResource(R.drawable.avatar_fill)
                        tab3?.setCustomView(tab3?.customView)
                        tabPosition = 2


                    } else if (tab4 == tab) {
                        icon4?.setBackgroundResource(R.drawable.settings_blue)
                        tab4?.setCustomView(tab4?.customView)
                        tabPosition = 3


                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (tab.customView != null) {
                    if (tab1 == tab) {
                        icon1?.setBackgroundResource(R.drawable.home)
                        tab1?.setCustomView(tab1?.customView)
                        // Only leaving the first tab clears the adapter's back stack; the other
                        // tabs keep theirs.
                        clearBackStack()
                    } else if (tab2 == tab) {
                        icon2?.setBackgroundResource(R.drawable.star)
                        tab2?.setCustomView(tab2?.customView)
                    } else if (tab3 == tab) {
                        icon3?.setBackgroundResource(R.drawable.avatar)
                        tab3?.setCustomView(tab3?.customView)
                    } else if (tab4 == tab) {
                        icon4?.setBackgroundResource(R.drawable.settings)
                        tab4?.setCustomView(tab4?.customView)
                    }
                }
            }
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        }
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout?.addOnTabSelectedListener(listener)
    }


    override fun startFragment() {

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d(TAG, "onActivityResult: $data ")

        // A result carrying the favourite-changed extra goes to both page 0 and page 1, whatever
        // tab is current; any other result goes only to the page at tabPosition.
        if(data != null && data.hasExtra(CompanyDetailsActivity.EXTRA_FAV_CHANGED)) {
            Log.d(TAG, "onActivityResult: target changed")

            adapter?.onActivityResult(0, requestCode, resultCode, data)
            adapter?.onActivityResult(1, requestCode, resultCode, data)
        }
        else {
            adapter?.onActivityResult(tabPosition, requestCode, resultCode, data)
        }
    }


    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed: $tabPosition")
        // Nested fragment back stacks are popped only on the first tab. On other tabs the default
        // back behaviour runs, even if their fragments have stacked entries.
        if(tabPosition == 0) {
            val managers = SparseArray<FragmentManager>()
            // The walk starts at depth 0 with the activity's own manager.
            traverseManagers(getSupportFragmentManager(), managers, 0)
            if (managers.size() > 0) {
                // SparseArray keeps keys in ascending order, so the last value is the deepest
                // manager that has entries. For example, with entries at depth 0 and depth 2, the
                // depth-2 manager pops one entry. With none, the activity handles back normally.
                managers.valueAt(managers.size() - 1).popBackStackImmediate()
            } else {
                super.onBackPressed()
            }
        }

        else {
            super.onBackPressed()
        }
    }

    // Recursively collects the fragment managers that have back stack
    // entries, keyed by nesting depth, so the deepest one can be popped.
    private fun traverseManagers(manager: FragmentManager, managers: SparseArray<FragmentManager>, depth: Int) {
        // If several managers at one depth have entries, the one visited later replaces the
        // earlier one in the array.
        if (manager.getBackStackEntryCount() > 0) {
            managers.put(depth, manager)
        }

        // Null fragment entries are skipped so the recursion only follows live fragments.
        for (fragment in manager.getFragments()) {
            if (fragment != null) {
                traverseManagers(fragment.childFragmentManager, managers, depth + 1)
            }
        }
    }

    private fun clearBackStack() {
        adapter?.clearBackStack()
    }
}
