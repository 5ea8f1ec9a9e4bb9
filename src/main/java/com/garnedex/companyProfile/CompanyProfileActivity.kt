/*
 * Shows the logged-in user's own company, reusing the details fragment with its flag set to true.
 * It adds a menu item that opens RegisterCompanyActivity for editing. A single userRepository
 * field is created with the activity. The menu handler and the presenter both use it, and it also
 * supplies the company id. As in the details screen, startFragment creates the fragment and
 * presenter, or rebuilds only the presenter when the fragment survived re-creation.
 */
package com.garnedex.companyProfile

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.companyDetails.CompanyDetailsFragment
import com.garnedex.companyDetails.CompanyDetailsPresenter
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.company.source.remote.CompanyRemoteDataSource
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.registerCompany.RegisterCompanyActivity
import com.garnedex.utils.ActivityUtils
import kotlin.Pair

class CompanyProfileActivity : BaseActivity() {

    private val TAG = "CompanyProfileAct"

    private var companyDetailsPresenter: CompanyDetailsPresenter? = null

    /**
     * Built once when the activity is constructed, then passed straight to the presenter instead
     * of being fetched again.
     */
    private var userRepository = UserRepository.getInstance(Pair(
            UserRemoteDataSource.getInstance(),
            UserLocalDataSource.getInstance()))

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(
                R.menu.menu_company_profile,
                menu
        )

        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.itemEditCompanyProfile -> {
                // A stored id of -1 is sent as null. For example, id 12 opens the editor for
                // company 12, while -1 opens it with no id.
                startActivity(RegisterCompanyActivity.newIntent(this, if(userRepository.getCompanyId() != -1)
                    userRepository.getCompanyId() else null))
                return true
            }
        }
        // Items not handled here, such as the home button, go to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_profile)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.company_profile)
    }

    override fun startFragment() {
        // A fragment restored after re-creation is reused, not duplicated.
        var companyProfileFragment = supportFragmentManager.findFragmentById(R.id.content_frame)

        //if fragment instance not established then create it.
        if (companyProfileFragment == null) {

            Log.d(TAG, "startFragment: ${userRepository.getCompanyId()}")

            // The company id comes from the user repository, not from the intent, so it can be -1
            // if none is stored.
            companyProfileFragment =
                    CompanyDetailsFragment.newInstance(userRepository.getCompanyId(), true)

            ActivityUtils().addFragmentToActivity(
                    supportFragmentManager,
                    companyProfileFragment,
                    R.id.content_frame
            )

            // Receives the same userRepository instance that the menu handler uses.
            companyDetailsPresenter = CompanyDetailsPresenter(
                    companyProfileFragment,
                    userRepository,
                    CompanyRepository.getInstance(
                            CompanyRemoteDataSource.getInstance())
            )
        }

        //if fragment instance already exists. This happens when fragment is restarted because of config changes.
        else if (companyDetailsPresenter == null) {
            // Only the presenter is rebuilt, and the cast assumes the restored fragment is a
            // CompanyDetailsFragment.
            companyDetailsPresenter = CompanyDetailsPresenter(
                    companyProfileFragment as CompanyDetailsFragment,
                    userRepository
                    , CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance())
            )
        }
    }
}
