/*
 * Runs the claim verification screen. onCreate sets the layout and a toolbar with an up button and
 * title. startFragment puts a ClaimVerificationFragment into content_frame and wires a
 * ClaimVerificationPresenter to it, backed by user and company repositories. onActivityResult
 * passes result code 1 back to the caller and closes the screen.
 */
package com.garnedex.claimVerification

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log

import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.claimCompany.ClaimVerificationContract
import com.garnedex.claimCompany.ClaimVerificationFragment
import com.garnedex.claimCompany.ClaimVerificationPresenter
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.company.source.remote.CompanyRemoteDataSource
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.utils.ActivityUtils

import kotlin.Pair

class ClaimVerificationActivity : BaseActivity() {
    companion object {
        const val COMPANY_ID = "CompanyID"
    }
    override fun startFragment() {
        // A fragment found here was restored by the fragment manager, so no second one is added;
        // only the presenter may still need building.
        var claimVerificationFragment: Fragment? = supportFragmentManager.findFragmentById(R.id.content_frame)
        if (claimVerificationFragment == null) {
            // Create the fragment
            claimVerificationFragment = ClaimVerificationFragment()
            ActivityUtils().addFragmentToActivity(supportFragmentManager, claimVerificationFragment, R.id.content_frame)
            // Create the presenter
            presenter = ClaimVerificationPresenter(
                    claimVerificationFragment,
                    UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())),
                    CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance()))
        } else {
            // Fragment is already there
            if (presenter == null) {
                // The presenter is built only if the field is still null, and the cast requires
                // that content_frame holds a ClaimVerificationFragment.
                presenter = ClaimVerificationPresenter(
                        claimVerificationFragment as ClaimVerificationFragment,
                        UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance())),
                        CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance()))
            }
        }
    }

    /**
     * Stays null until startFragment assigns it, and then holds the presenter for this activity
     * instance.
     */
    private var presenter: ClaimVerificationContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This layout must contain content_frame and toolbar, since startFragment and the toolbar
        // setup look up those ids.
        setContentView(R.layout.activity_claim_company)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.claimVerification)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("ClaimVerifActivity", "requestCode" + requestCode)
        Log.d("ClaimVerifActivity", "resultCode" + resultCode)

        // Only result code 1 is forwarded to this activity's caller before it finishes; any other
        // code leaves the screen open.
        if (resultCode == 1) {
            setResult(1)
            finish()

        }
    }
}
