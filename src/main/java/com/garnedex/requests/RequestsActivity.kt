/*
 * Hosts the request list screen for one RequestType, read from the launching intent, and connects
 * a RequestsFragment to a RequestsPresenter backed by the company and user repositories. onCreate
 * installs the toolbar as the action bar and picks its title from the type. startFragment, an
 * override of BaseActivity, attaches the fragment to content_frame and builds the presenter. The
 * fragment reads requestType back from this activity, so the type must be set before the fragment
 * asks for it.
 */
package com.garnedex.requests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.data.company.RequestType
import com.garnedex.data.company.source.CompanyRepository
import com.garnedex.data.company.source.remote.CompanyRemoteDataSource
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.utils.ActivityUtils
import kotlinx.android.synthetic.main.activity_toolbar.*

class RequestsActivity : BaseActivity() {

    lateinit var requestType: RequestType

    private var fragment: Fragment? = null

    private var presenter: RequestsPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Callers should build the intent with newIntent; without the extra, casting null to
        // RequestType throws.
        requestType = intent.getSerializableExtra(EXTRA_REQUEST_TYPE) as RequestType

        when (requestType) {
            RequestType.SUBMITTED -> supportActionBar?.title = getString(R.string.submitted_requests)
            RequestType.RECEIVED -> supportActionBar?.title = getString(R.string.received_requests)
        }

    }

    override fun startFragment() {

        // After recreation the fragment manager may already hold a restored fragment in
        // content_frame, so a new one is added only when none is found.
        fragment = supportFragmentManager.findFragmentById(R.id.content_frame)

        if (fragment == null) {

            fragment = RequestsFragment()

            ActivityUtils().addFragmentToActivity(supportFragmentManager, fragment as RequestsFragment, R.id.content_frame)

            presenter = RequestsPresenter(
                    fragment as RequestsFragment,
                    CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance()),
                    UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance()))
            )

        } else if (presenter == null) {

            // A restored fragment survives, but this activity instance starts with a null
            // presenter field, so a new presenter is built around the existing fragment.
            presenter = RequestsPresenter(
                    fragment as RequestsFragment,
                    CompanyRepository.getInstance(CompanyRemoteDataSource.getInstance()),
                    UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance()))
            )
        }

    }

    companion object {

        private const val EXTRA_REQUEST_TYPE = "extra_request_type"

        fun newIntent(context: Context?, requestType: RequestType): Intent {
            val intent = Intent(context, RequestsActivity::class.java)
            intent.putExtra(EXTRA_REQUEST_TYPE, requestType)
            return intent
        }
    }

}
