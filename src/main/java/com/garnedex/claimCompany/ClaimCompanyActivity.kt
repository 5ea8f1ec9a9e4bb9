/*
 * Hosts the company-claim screen. It sets up the toolbar, places a ClaimCompanyFragment in
 * content_frame and binds it to a ClaimCompanyPresenter built from the shared user and company
 * repositories. The fragment starts the verification screen through this activity, so that result
 * comes back here.
 */
package com.garnedex.claimCompany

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

class ClaimCompanyActivity : BaseActivity() {
    private var presenter: ClaimCompanyContract.Presenter? =  null
    companion object {
        /**
         * Intent extra keys read by ClaimCompanyFragment: the company ID and the email text filled
         * into the claim message.
         */
        const val COMPANY_ID = "CompanyID"
        const val COMPANY_EMAIL = "CompanyName"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_claim_company)
        setSupportActionBar( findViewById<Toolbar>(R.id.toolbar) )
        if(supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle( getString(R.string.claimCompany) )
        }
    }

    override fun startFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        // An empty container means a fresh start, so the fragment is created and added. Building
        // the presenter also hands it to the fragment, because the presenter's init calls
        // setPresenter.
        if(fragment == null) {
            val claimCompanyFragment = ClaimCompanyFragment()
            ActivityUtils().addFragmentToActivity(
                    supportFragmentManager,
                    claimCompanyFragment,
                    R.id.content_frame)
            presenter = ClaimCompanyPresenter(
                    claimCompanyFragment,
                    UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(),UserLocalDataSource.getInstance())),
                    CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance())
            )
        } else if( presenter == null ) {
            // A fragment already in the container, such as one restored by the fragment manager,
            // gets a new presenter only if this activity has none yet.
            presenter = ClaimCompanyPresenter(
                    fragment as ClaimCompanyFragment,
                    UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(),UserLocalDataSource.getInstance())),
                    CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance())
            )
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("ClaimCompanyActivity","requestCode"+requestCode)
        Log.d("ClaimCompanyActivity","resultCode"+resultCode)
        // The request code is not checked. Any child result of 1 is passed on and this screen
        // closes, so the caller also receives 1.
        if (resultCode == 1) {
            setResult(1)
            finish()
        }
    }
}
