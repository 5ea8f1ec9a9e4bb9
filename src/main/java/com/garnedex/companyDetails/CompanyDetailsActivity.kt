/*
 * Shows one company's details for the id passed in the launching intent, and reports any favourite
 * change back to the activity that started it. onCreate reads the id into a field and sets up the
 * toolbar. startFragment later uses that id either to create a CompanyDetailsFragment in
 * content_frame plus its presenter, or, when the fragment already exists, to build only the
 * presenter. onBackPressed reads the public flags favChanged and currentFavState, which this class
 * never writes itself, to decide whether to return a result.
 */
package com.garnedex.companyDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log
import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.company.source.remote.CompanyRemoteDataSource
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.utils.ActivityUtils
import kotlin.Pair

class CompanyDetailsActivity : BaseActivity() {

    private val TAG = "CompanyDetailsActivity"

    private var companyDetailsPresenter: CompanyDetailsPresenter? = null

    /**
     * Holds -1 until onCreate reads the intent, and stays -1 if the extra is missing, so -1 is
     * passed on to the fragment as the company id.
     */
    private var id: Int = -1

    companion object {
        const val EXTRA_FAV_CHANGED = "extra_fav_changed"
        const val FAV_COMPANY_ID = "fav_company_id"
        const val COMPANY_ID = "Company Id"
    }

    /**
     * Decides in onBackPressed whether a result is returned at all.
     */
    var favChanged = false

    /**
     * Sent back as the new favourite state, and only when favChanged is true.
     */
    var currentFavState = false

    override fun onBackPressed() {
        Log.d(TAG ,"onBackPressed: $favChanged")
        // When nothing changed, the default back handling runs and no result data is set.
        if(favChanged)
        {
            val intent = Intent()
            // For example, after un-favouriting company 7 the caller gets EXTRA_FAV_CHANGED=false
            // and FAV_COMPANY_ID=7.
            intent.putExtra(EXTRA_FAV_CHANGED, currentFavState)
            intent.putExtra(FAV_COMPANY_ID, id)
            Log.d(TAG, "onBackPressed: $intent")
            setResult(Activity.RESULT_OK, intent)
            // Finishing here closes the screen with the result just set, instead of going through
            // the default back handling.
            finish()
        } else
            super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_details)

        // This must run before startFragment, because the fragment is created with this id.
        id = intent.getIntExtra(COMPANY_ID, -1)
        Log.d(TAG, "onCreate: $id")

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.company_profile)

    }

    override fun startFragment() {
        // A re-created activity may already have the fragment restored in content_frame, so it is
        // looked up before a new one is made.
        var companyDetailsFragment = supportFragmentManager.findFragmentById(R.id.content_frame)

        //if fragment instance not established then create it.
        if (companyDetailsFragment == null) {

            // The false flag is what separates this screen from CompanyProfileActivity, which
            // passes true.
            companyDetailsFragment = CompanyDetailsFragment.newInstance(id, false)

            ActivityUtils().addFragmentToActivity(
                    supportFragmentManager,
                    companyDetailsFragment,
                    R.id.content_frame
            )

            // The presenter's init block calls setPresenter on the fragment, so building it is
            // enough to connect the two.
            companyDetailsPresenter = CompanyDetailsPresenter(
                    companyDetailsFragment,
                    UserRepository.getInstance(
                            Pair
                            (
                                    UserRemoteDataSource.getInstance(),
                                    UserLocalDataSource.getInstance()
                            )
                    ),
                    CompanyRepository.getInstance(
                            CompanyRemoteDataSource.getInstance())
            )
        }
        //if fragment instance already exists. This happens when fragment is restarted because of config changes.
        else if (companyDetailsPresenter == null) {
            // The cast assumes content_frame holds a CompanyDetailsFragment; any other fragment
            // there would throw ClassCastException.
            companyDetailsPresenter = CompanyDetailsPresenter(
                    companyDetailsFragment as CompanyDetailsFragment,
                    UserRepository.getInstance(
                            Pair(
                                    UserRemoteDataSource.getInstance(),
                                    UserLocalDataSource.getInstance()))
                    , CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance())
            )
        }
    }
}
