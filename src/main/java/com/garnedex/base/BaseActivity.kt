/*
 * Shared activity base that inflates the common main layout and launches its subclass's fragment
 * on every resume. It carries the AllData and AllFilterData singletons across state loss by
 * writing them into the saved-instance bundle and reading them back. The up arrow goes through
 * onBackPressed, so toolbar navigation and the back key both hide the soft keyboard and play the
 * fade transition. Contexts are wrapped through LocaleHelper before attachment, and currentLocale
 * reads the locale actually applied to the resources.
 */
package com.garnedex.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.garnedex.R
import com.garnedex.data.syncData.AllData
import com.garnedex.data.syncData.AllFilterData
import com.garnedex.data.syncData.FilterData
import com.garnedex.data.syncData.MainData
import com.garnedex.utils.LocaleHelper

import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {
    var allData: AllData? = AllData.getInstance()
    private var filterData = AllFilterData.getInstance()

    companion object {
        private const val TAG = "BaseActivity"
        const val ALL_DATA_SAVED_STATE = "all_data_saved_state"
        const val FILTER_DATA_SAVED_STATE = "filter_data_saved_state"
    }

    protected abstract fun startFragment()

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so subclasses must tolerate startFragment
        // being called repeatedly.
        startFragment()
    }
    override fun onStart() {
        super.onStart()
    }
    override fun onStop() {
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        Log.d(TAG, "onSaveInstanceState: ${allData?.mainData}")
        Log.d(TAG, "onSaveInstanceState: ${filterData?.filterData}")
        // Both values are stored as Serializable, and a null singleton or field stores null under
        // its key.
        outState?.putSerializable(ALL_DATA_SAVED_STATE, allData?.mainData)
        outState?.putSerializable(FILTER_DATA_SAVED_STATE, filterData?.filterData)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.d(TAG, "onRestoreInstanceState: ${savedInstanceState?.getSerializable(ALL_DATA_SAVED_STATE) as MainData?}")
        Log.d(TAG, "onRestoreInstanceState: ${savedInstanceState?.getSerializable(FILTER_DATA_SAVED_STATE) as FilterData?}")

        // Overwrites the singletons unconditionally: a missing key reads as null and clears the
        // matching field.
        allData?.mainData = savedInstanceState?.getSerializable(ALL_DATA_SAVED_STATE) as MainData?
        filterData?.filterData = savedInstanceState?.getSerializable(FILTER_DATA_SAVED_STATE) as FilterData?
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onBackPressed() {
        super.onBackPressed()
        hideKeyboardIfShown()
        // Runs after super, so the fade animation applies to the transition the back press just
        // started.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    protected val currentLocale: Locale
        get() {
            val locale: Locale
            // From API 24 the configuration holds a locale list whose first entry is the primary
            // one, while older versions expose the single deprecated field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = resources.configuration.locales.get(0)
            } else {
                locale = resources.configuration.locale
            }
            return locale
        }

    protected fun hideKeyboardIfShown() {
        val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE)as? InputMethodManager
        val focusedView :View? = this.currentFocus
        // Only acts when some view holds focus, because hiding the keyboard needs that view's
        // window token.
        if (focusedView != null) {
            inputMethodManager!!.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
    }
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

}
